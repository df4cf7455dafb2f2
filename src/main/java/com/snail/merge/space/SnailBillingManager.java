/*
 * Wraps the in-app billing SDK for the launcher activity: it starts purchase flows, records each
 * SKU's product type and consumes purchases of in-app type when they are reported. Purchase
 * updates go to the listener as a whole list, while a single purchase reaches onPaySuccess only
 * after its consumption succeeds. Pending consumptions are tracked by purchase token between
 * consumeAsync and onConsumeFinished. destroy releases the billing manager and drops the activity
 * and the listener, after which listener callbacks stop.
 */
package com.snail.merge.space;

import com.android.billingclient.api.Purchase;
import com.st.inapppaysdk.billing.BillingConsumeListener;
import com.st.inapppaysdk.billing.BillingManager;
import com.st.inapppaysdk.billing.BillingUpdatesListener;

import java.util.HashMap;
import java.util.List;

public class SnailBillingManager implements BillingUpdatesListener, BillingConsumeListener
{

	private static final int BILLING_RESPONSE_OK = 0;

	private BillingManager m_billingManager;
	private AndroidLauncher m_activity;
	private IPayListener m_listener;
	private HashMap<String, Purchase> m_tokenMaps = new HashMap<String, Purchase>();
	/**
	 * Maps SKU to product type and is filled only by pay. A purchase whose SKU was not bought
	 * through pay on this instance has no entry and is never consumed here.
	 */
	private HashMap<String, String> m_skuTypes = new HashMap<>();

	public SnailBillingManager(AndroidLauncher mActivity, IPayListener listener)
	{
		this.m_activity = mActivity;
		this.m_listener = listener;
		BillingManager.init(
				"YOUR_BASE64_ENCODED_PUBLIC_KEY");

		m_billingManager = new BillingManager(m_activity, this);
	}

	public void pay(AndroidLauncher mActivity, String skuDetails, String skuType)
	{
		m_billingManager.initiatePurchaseFlow(mActivity, skuDetails, skuType);
		m_skuTypes.put(skuDetails, skuType);
	}

	public void queryPurchases()
	{
		m_billingManager.queryPurchases();
	}

	@Override
	public void onBillingClientSetupFinished()
	{

	}

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases)
	{
		// Each token is stored before consumeAsync so that onConsumeFinished can find its
		// purchase.
		for (Purchase purchase : purchases)
		{
			// only in-app (consumable) products are consumed
			if ("inapp".equals(m_skuTypes.get(purchase.getSku())))
			{
				m_tokenMaps.put(purchase.getPurchaseToken(), purchase);
				m_billingManager.consumeAsync(purchase.getPurchaseToken(), this);
			}

		}
		// The listener gets every reported purchase, whether consumed or not.
		if (m_listener != null)
		{
			m_listener.onQuerySuccess(purchases);
		}
	}

	public void destroy()
	{
		if (m_billingManager != null)
		{
			m_billingManager.destroy();
			m_billingManager = null;
		}

		m_activity = null;
		m_listener = null;
	}

	@Override
	public void onConsumeFinished(String token, int responseCode)
	{
		// Unknown tokens are ignored. The entry is removed on both failure and success, so each
		// token is reported at most once.
		Purchase purchase = m_tokenMaps.get(token);
		if (purchase == null)
			return;

		if (responseCode != BILLING_RESPONSE_OK)
		{
			m_tokenMaps.remove(token);
			return;
		}

		if (m_listener != null)
		{
			m_listener.onPaySuccess(purchase);
		}
		m_tokenMaps.remove(token);
	}

	public interface IPayListener
	{
		void onPaySuccess(Purchase purchase);

		void onQuerySuccess(List<Purchase> purchases);
	}
}

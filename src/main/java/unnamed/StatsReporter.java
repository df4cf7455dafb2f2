/*
 * Gathers device, package and locale details into one shared StatsParams set and supplies the
 * settings and helper objects that statistics uploading draws on. The constructor loads everything
 * once through loadAppInfo, caching identifiers in a private SharedPreferences file so later runs
 * reuse them. Each event item is stamped by fillCommonData, while getCommonParams refreshes the
 * few values that can change or were not ready at construction. Optional remote settings under the
 * "statistics_sdk" key control the upload URL, the upload process and the app timer flag, each
 * with a fallback when absent. Helper objects are created lazily on first request and then reused.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * 统计sdk的上传操作类, 大部分操作都是委托到此的助手类类干活
 */
public class StatsReporter implements StatsConfig
{
    // 包相关数据
    protected long             firstInstallTime = 0L;
    protected long             lastUpdateTime = 0L;
    protected String        versionName = "";
    protected int         versionCode = 0;

    protected int           memoryMb;
    protected String        cachedChannel;
    
    
    protected String        uuid;

    protected JSONObject remoteConfig;
    protected Context    context;
    protected StatsParams      params = new StatsParams();
    protected SharedPreferences           prefs;
    protected UploadHelper          uploadHelper;
    protected AbTestHelper      abTestHelper;
    protected Reporter reporter;
    protected Bundle       metaData;
    

    /**
     * 构造函数
     * 
     * @param context
     */
    public StatsReporter(Context context)
    {
        // Keeps the application context rather than the one passed in; every later lookup goes
        // through this field.
        this.context = context.getApplicationContext();
        // The preferences file is opened before loadAppInfo runs, because getImsi, getImei and
        // getClientAb read and write it during loading.
        this.prefs = this.context.getSharedPreferences("st_statics_sdk", Context.MODE_PRIVATE);
        this.loadAppInfo();
    }

    /**
     * 预加载一些基本信息
     */
    private void loadAppInfo()
    {
        // Only NameNotFoundException is caught; if the package lookup fails, every parameter after
        // that point stays unset and metaData stays null.
        try
        {
            // 获取远程配置
            JSONObject jzo = com.snail.utilsdk.AppConfigUtils.loadConfig(context);
            if (jzo != null && jzo.has("statistics_sdk"))
                this.remoteConfig = jzo.optJSONObject("statistics_sdk");

            String packageName = this.context.getPackageName();
            ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Install and update times are read only on API 9 and above; below that both stay 0,
            // so isUpgradeUser returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {
                this.firstInstallTime = packageInfo.firstInstallTime;
                this.lastUpdateTime = packageInfo.lastUpdateTime;
            }
            this.versionName = packageInfo.versionName;
            this.versionCode = packageInfo.versionCode;


            this.metaData = appInfo.metaData;
            // Stores a clone of the manifest meta-data, or an empty Bundle when there is none, so
            // getMetaData is non-null after a successful load.
            this.metaData = (this.metaData == null)? new Bundle() : (Bundle)appInfo.metaData.clone();


            // 产品表id
            int productId = com.snail.utilsdk.AppConfigUtils.getProductId(this.context);
            this.params.put("product_id", productId);
            this.params.put("package_name", packageName);
            this.params.put("os", 1);
            this.params.put("phone_model", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
            this.params.put("os_version", TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE);

            // Each identifier comes from preferences when cached, otherwise from the device, and
            // falls back to an empty string.
            this.params.put("imsi", getImsi());
            this.params.put("imei", getImei());
            this.uuid = this.createUuid();
            this.params.put("uuid", this.uuid);
            // 国家语言环境
            Locale locale = context.getResources().getConfiguration().locale;
            this.params.put("os_language", locale.getLanguage()); // 国家语言
            this.params.put("country", locale.getCountry());
            // 分辨率
            this.params.put("dpi", com.snail.utilsdk.ScreenUtils.getDensityDpi());
            // 屏幕宽高
            Point point = com.snail.utilsdk.ScreenUtils.getScreenSize(this.context);
            // Width and height are joined by a multiplication sign, so a 1080 by 1920 screen gives
            // "1080×1920".
            this.params.put("screen_wh", (point.x + "" + "\u00d7" + point.y));
            // 屏幕尺寸
            this.params.put("screen_inchu", com.snail.utilsdk.ScreenUtils.getScreenInches(this.context));

            // A per-process tag: the hash of the current millisecond time as a decimal string,
            // made absolute and reduced modulo 1000.
            int process_uuid = Math.abs(("" + System.currentTimeMillis()).hashCode()) % 1000;
            this.params.put("process_uuid", Integer.valueOf(process_uuid));



            // ab_test
            int abTest = this.getClientAb();
            this.params.put("client_ab", Integer.valueOf(abTest));

            // Version fields enter the shared params only for upgrade users; fillCommonData writes
            // them on every item regardless.
            if (this.isUpgradeUser())
            {
                this.params.put("is_upgrade_user", Integer.valueOf(1));
                this.params.put("version_name", this.versionName);
                this.params.put("version_code", Integer.valueOf(this.versionCode));
                this.params.put("stats_sdk_version", "2.0.3.62340cf");
            }


        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtils.error(e);
        }
    }

    private String getImsi()
    {
        // A cached value wins; a device value is saved only when non-empty, so an unavailable IMSI
        // is queried again on the next call.
        String imsi = this.prefs.getString("imsi", null);
        if (!TextUtils.isEmpty(imsi)) return imsi;
        imsi = com.snail.utilsdk.DeviceUtils.getImsi(this.context);

        if (!TextUtils.isEmpty(imsi))
        {
            this.prefs.edit().putString("imsi", imsi).commit();
            return imsi;
        }
        return "";
    }

    private String getImei()
    {
        // Same caching rule as getImsi, under the "imei" key.
        String imei = this.prefs.getString("imei", null);
        if (!TextUtils.isEmpty(imei)) return imei;
        imei = com.snail.utilsdk.DeviceUtils.getImei(this.context);

        if (!TextUtils.isEmpty(imei))
        {
            this.prefs.edit().putString("imei", imei).commit();
            return imei;
        }
        return "";
    }


    @Override
    public int getClientAb()
    {
        // 判断是否存在记录用户流失
        int useRate = getPreferences().getInt("user_lose_rate", -1);
        // Any stored value outside 1..100, including the -1 default on a first run, is replaced:
        // nextInt(100) gives 0..99, plus 1 gives 1..100, and it is committed so later calls return
        // the same bucket.
        if (useRate > 100 || useRate <= 0)
        {
            // 随机一个
            useRate = new Random().nextInt(100) + 1;
            getPreferences().edit().putInt("user_lose_rate", useRate).commit();
        }
        // 返回
        return useRate;
    }

    @Override
    public StatsItem fillCommonData(StatsItem DataItem)
    {

        // 整理数据
        DataItem.prepare();
        // prepare and finish bracket these puts; each item gets the upgrade flag as 1 or 0,
        // version details, network type and install days.
        DataItem.put("is_upgrade_user", Integer.valueOf((this.isUpgradeUser()) ? 1 : 0));
        DataItem.put("version_name", this.versionName);
        DataItem.put("version_code", Integer.valueOf(this.versionCode));
        DataItem.put("stats_sdk_version", "2.0.3.62340cf");
        DataItem.put("net", NetUtils.getNetType(this.context));
        DataItem.put("install_days", getInstallDays());

        int abTest = getAbTest();
        // The abtest field appears only after setServiceAbTest has stored a server value; -1 means
        // none has been stored.
        if (abTest != -1)
            DataItem.put("abtest", abTest);

        // 完成
        DataItem.finish();

        return DataItem;
    }

    @Override
    public Context getContext()
    {
        return this.context;
    }

    @Override
    public void setServiceAbTest(int abTest)
    {
        int old = getAbTest();
        // apply exists from API 9, so older devices use the synchronous commit instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            getPreferences().edit().putInt("service_ab_test", abTest).apply();
        else
            getPreferences().edit().putInt("service_ab_test", abTest).commit();
        // The "alive_ab" event fires only when the new value differs from the one read before
        // writing.
        if (old != abTest)
            this.abTestHelper.event("alive_ab").commit();
    }

    @Override
    public Bundle getMetaData()
    {
        return this.metaData;
    }


    @Override
    public AbTestHelper getAbTestHelper()
    {
        // Outside the main process no helper is made and null is returned; in the main process one
        // instance is created on first call and reused.
        if (com.snail.utilsdk.ProcessUtils.isMainProcess(getContext()))
        {
            return (this.abTestHelper != null) ? this.abTestHelper : (this.abTestHelper = new AbTestHelper(this));
        }
        else return null;
    }

    @Override
    public StatsParams getParams()
    {
        return this.params;
    }

    @Override
    public String getUploadDbProcess()
    {
        // Null when there is no remote config or it lacks "up_db_data_process".
        if (remoteConfig != null)
            return remoteConfig.optString("up_db_data_process", null);
        return null;
    }

    /**
     * Fixed at 8 × 60 × 60 × 1000 = 28,800,000 milliseconds.
     */
    @Override
    public long getUploadInterval()
    {
        // 8小时
        return 8 * 60 * 60 * 1000;
    }

    @Override
    public DataHandler createDataHandler()
    {
        return new DefaultDataHandler(this);
    }

    @Override
    public StatsStorage createStorage()
    {
        return new DefaultStatsStorage(context);
    }

    @Override
    public boolean checkInternetPermission()
    {
        // 检查权限
        boolean result = NetUtils.hasPermission(this.context, "android.permission.INTERNET");
        // A missing permission throws instead of returning false, so a normal return is always
        // true.
        if (!result)
            throw new RuntimeException("没有android.permission.INTERNET权限");
        return result;
    }

    public int getAbTest()
    {
        // -1 means no service A/B value has been stored yet.
        return getPreferences().getInt("service_ab_test", -1);
    }

    @Override
    public SharedPreferences getPreferences()
    {
        return this.prefs;
    }

    @Override
    public boolean isAppTimerOpen()
    {
        // The app timer counts as on when there is no remote config or the key is absent.
        if(remoteConfig != null)
            return remoteConfig.optBoolean("app_timer_open", true);
        return true;
    }

    @Override
    public StatsParams getCommonParams()
    {
        // The uuid is fetched again here if it came back empty during construction.
        if(TextUtils.isEmpty(this.uuid))
        {
            this.uuid = createUuid();
            this.params.put("uuid", this.uuid);
        }
        // The advertising id is looked up anew on every call rather than cached.
        this.params.put("google_aid", this.getGoogleAid());
        // Total memory is divided by 1024 and cached in memoryMb; while that stays 0 the lookup is
        // repeated on each call.
        if(this.memoryMb == 0)
        {
            memoryMb = (int) (com.snail.utilsdk.MemoryUtils.getTotalMemory() / 1024L);
            this.params.put("memory", memoryMb);
        }

        return this.params;
    }

    public String createUuid()
    {
        //获取uuid
        return com.snail.utilsdk.DeviceUtils.getUuid(this.context);
    }


    /**
     * 判断是否是升级用户
     *
     * @return 真升级用户
     */
    public boolean isUpgradeUser()
    {
        // 判断是否是升级用户
        return this.lastUpdateTime > this.firstInstallTime;
    }

    public String getGoogleAid() {
        return com.snail.utilsdk.DeviceUtils.getGoogleAdId(this.context);
    }

    @Override
    public String getUploadUrl()
    {
        String url = "";
        // The remote "url" is used when present and non-empty; otherwise the built-in default
        // address is returned.
        if (this.remoteConfig != null)
            url = this.remoteConfig.optString("url", "");
        if (TextUtils.isEmpty(url))
            url = "http://api.stats.example/stats/collect";
        return url;
    }


    @Override
    public UploadHelper getUploadHelper()
    {
        // Created on first request and reused afterwards; getReporter follows the same pattern.
        if (this.uploadHelper == null)
            this.uploadHelper = new DefaultUploadHelper(this);
        return this.uploadHelper;
    }

    @Override
    public ExceptionHelper getExceptionHelper()
    {
        // Always returns null, so no exception helper is offered by this class.
        return null;
    }

    @Override
    public StatsFilter createFilter()
    {
        return new DefaultStatsFilter();
    }

    @Override
    public Reporter getReporter()
    {
        if (this.reporter == null)
            this.reporter = new DefaultReporter(this);
        return this.reporter;
    }



    public int getInstallDays()
    {
        return com.snail.utilsdk.DateUtils.getInstallDays(this.context, System.currentTimeMillis());
    }

    @Override
    public String getChannel()
    {
        // A non-empty channel is cached; an empty result is fetched again on the next call.
        if (!TextUtils.isEmpty(this.cachedChannel)) return cachedChannel;
        this.cachedChannel = com.snail.utilsdk.ChannelUtils.getChannel(getContext());
        return this.cachedChannel;
    }
}

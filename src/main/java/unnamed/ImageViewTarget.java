/*
 * Adapts an ImageView as a load target: placeholder, error and cleared drawables go straight onto
 * the view, and the target doubles as the ViewAdapter a Transition draws through. Subclasses put
 * loaded resources into the view through onResourceSet.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {
  public ImageViewTarget(ImageView view) {
    super(view);
  }


    @Override
    public Drawable getCurrentDrawable() {
        return this.view.getDrawable();
    }


    @Override
    public void setDrawable(Drawable placeholder) {
        this.view.setImageDrawable(placeholder);
    }


    @Override
    public void onLoadStarted(Drawable placeholder) {
        this.view.setImageDrawable(placeholder);
    }


    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        this.view.setImageDrawable(errorDrawable);
    }


    @Override
    public void onLoadCleared(Drawable placeholder) {
        this.view.setImageDrawable(placeholder);
    }

  @Override
  public void onResourceReady(Z resource, Transition<? super Z> transition) {
    // With no transition, or one that returns false, the subclass sets the resource; true means
    // the transition already showed it.
    if (transition == null || !transition.transition(resource, this)) {
      onResourceSet(resource);
    }
  }


  protected abstract void onResourceSet(Z resource);


}

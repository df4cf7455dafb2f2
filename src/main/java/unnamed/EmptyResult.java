/*
 * Supplies a Transition that never animates: transition returns false, so the caller applies the
 * resource itself. One shared instance and one shared factory serve every type parameter through
 * unchecked casts, and the factory ignores both flags.
 */
package unnamed;

public class EmptyResult<R> implements Transition<R> {
  private static final Factory<?> FACTORY = new Factory<>();
  private static final EmptyResult<?> INSTANCE = new EmptyResult<>();

    public static class Factory<R> implements TransitionFactory<R> {
      @Override
      public Transition<R> build(boolean isFirstResource, boolean isMemoryCacheable) {
        return (Transition<R>) INSTANCE;
      }
    }

    public static <R> Transition<R> ofDefault() {
    return (Transition<R>) INSTANCE;
  }

  public static <R> TransitionFactory<R> ofFactory() {
    return (TransitionFactory<R>) FACTORY;
  }

    @Override
    public boolean transition(
        R model, Transition.ViewAdapter target) {
      // No transition.
      return false;
    }

}

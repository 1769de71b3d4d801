package nativead;

/** What binds a network's loaded native ad to a NativeAdContainer: it holds that ad. */
public abstract class NativeAdBinderBase<T> {

    protected T ad;
}

package tv.zalvetra.console.api;

/**
 * Adapter for {@link ResultCallback} with an empty {@link #onComplete()}.
 */
public abstract class BaseCallback<T>
    implements ResultCallback<T>
{

    /**
     * Final, so subclasses only handle onSuccess and onError. Completion is ignored.
     */
    @Override
    public final void onComplete()
    {

    }

}

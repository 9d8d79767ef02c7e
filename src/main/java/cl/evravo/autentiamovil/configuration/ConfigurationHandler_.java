/*
 * Subclass of ConfigurationHandler that creates instances through static factories and moves
 * loadProperties onto a BackgroundExecutor thread. Any Throwable from the parent's loading is
 * passed to the default uncaught-exception handler instead of being swallowed. The context passed
 * in is kept, and rebind can replace it.
 */
package cl.evravo.autentiamovil.configuration;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public  final class ConfigurationHandler_
    extends ConfigurationHandler
{

    private Context context_;

    private Object rootFragment_;

    private ConfigurationHandler_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private ConfigurationHandler_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ConfigurationHandler_ getInstance_(Context context) {
        return new ConfigurationHandler_(context);
    }

    public static ConfigurationHandler_ getInstance_(Context context, Object rootFragment) {
        return new ConfigurationHandler_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

    @Override
    void loadProperties() {
        // Returns at once while the parent's loadProperties runs later on an executor thread, so
        // callers cannot assume the properties are loaded when this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ConfigurationHandler_.super.loadProperties();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}

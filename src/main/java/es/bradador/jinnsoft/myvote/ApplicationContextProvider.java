package es.bradador.jinnsoft.myvote;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context in a static
 * field so that every class can reach it for toasts, assets and paths.
 */
public class ApplicationContextProvider extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}

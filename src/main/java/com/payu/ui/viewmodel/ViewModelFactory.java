package com.payu.ui.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

/**
 * The factory of the checkout screens' view models: each is made from the application and the
 * screen's arguments.
 */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final Map<String, ?> arguments;

    public ViewModelFactory(Application application, Map<String, ?> arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        try {
            return modelClass.getConstructor(Application.class, Map.class).newInstance(application, arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + modelClass, e);
        }
    }
}

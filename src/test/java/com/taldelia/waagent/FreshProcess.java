package com.taldelia.waagent;

import androidx.core.content.FileProvider;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * On a phone each run of the app is a new process; Robolectric keeps one process for all tests
 * but gives each test new folders. This rule forgets the folders that FileProvider cached for an
 * earlier test.
 */
public class FreshProcess extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}

package com.jalrera.kiss.view10.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void open() {
        Session.open(RuntimeEnvironment.getApplication());
    }

    @Test
    public void threeSchemesReachOneStoredValue() {
        Session.Put_Value(Session.PREFERENCES.AGE, "41");
        assertEquals("41", Session.get_value2(320));
        Session.put_value2(320, "42");
        assertEquals("42", Session.Get_Value(Session.PREFERENCES.AGE));
        Session.put_value(5, "43");
        assertEquals("43", Session.get_value2(320));
    }
}

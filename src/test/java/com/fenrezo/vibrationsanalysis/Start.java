package com.fenrezo.vibrationsanalysis;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The app's start: MainActivity launched by the manifest's launcher intent under Robolectric, the
 * host. Prints the main screen's texts and the menu's titles. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity main = Host.startApp();
        System.out.println("== " + main.getTitle());
        print(main.findViewById(android.R.id.content));
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("menu: " + menu.getItem(i).getTitle());
    }

    private static void print(View view) {
        if (view instanceof TextView)
            System.out.println("[" + ((TextView) view).getText() + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

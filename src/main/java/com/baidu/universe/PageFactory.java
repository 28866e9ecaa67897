/*
 * Chooses the fragment for a page key: debug and nameedit get dedicated pages, and any other key
 * gets a CommonFragment.
 */
package com.baidu.universe;

import com.baidu.universe.fragment.CommonFragment;
import com.baidu.universe.fragment.ConfigFragment;
import com.baidu.universe.fragment.NameEditPage;
import com.baidu.universe.fragment.PermissionFragment;

public final class PageFactory {

    public static PermissionFragment createPage(final String key) {
        // A null key throws NullPointerException, because a Java switch on a String calls hashCode
        // on it.
        switch (key) {
            case "debug":
                return new ConfigFragment();
            case "nameedit":
                return new NameEditPage();
            default:
                return new CommonFragment();
        }
    }
}

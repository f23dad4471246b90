/*
 * Resolves Android resource ids by name at runtime through Resources.getIdentifier, using the
 * Resources and package name stored by init. Every lookup shares those two static fields, so init
 * must run first. Before then each id getter returns 0, and the string getters fall back to a
 * "!!name!!" placeholder. The drawable and string getters build on the id lookups and turn a found
 * id into the actual value.
 */
package com.ixmetia.animation.animationdetail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesUtil {

    /**
     * Set by init and read by all methods; a later init call replaces both and redirects every
     * lookup to the new context's package.
     */
    private static Resources resources;
    private static String defaultPackage;

    /**
     * Type names passed to getIdentifier; they must match Android's resource type names exactly,
     * for example "drawable" for res/drawable.
     */
    public static final class Type {
        public static final String RAW = "raw";
        public static final String STRING = "string";
        public static final String MENU = "menu";
        public static final String COLOR = "color";
        public static final String DRAWABLE = "drawable";
        public static final String PLURALS = "plurals";
        public static final String LAYOUT = "layout";
        public static final String ID = "id";
        public static final String ARRAY = "array";
        public static final String ANIM = "anim";
        public static final String DIMEN = "dimen";
        public static final String STYLE = "style";
        public static final String XML = "xml";
    }

    public static int getMenu(String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so to callers 0
        // means both "not initialised" and "not found".
        return (resources == null ? 0 : resources.getIdentifier(name, Type.MENU,
                defaultPackage));
    }

    public static int getAnim(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name, Type.ANIM,
                defaultPackage));
    }

    public static int getColor(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.COLOR, defaultPackage));
    }

    public static int getDrawableId(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.DRAWABLE, defaultPackage));
    }

    public static int getDimen(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.DIMEN, defaultPackage));
    }

    public static int getLayout(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.LAYOUT, defaultPackage));
    }

    static int getPlurals(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.PLURALS, defaultPackage));
    }

    public static int getId(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name, Type.ID,
                defaultPackage));
    }

    public static int getString(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.STRING, defaultPackage));
    }

    /**
     * Differs from getStringOrPlaceholder when the name is missing. Before init both return
     * "!!title!!" for name "title", but after init an unknown "title" gives "" here and
     * "!!title!!" there.
     */
    public static String getRString(String name) {

        String st;

        if (resources == null) {

            st = "!!" + name + "!!";

        } else {

            int resId = getString(name);
            if (resId == 0) {
                st = "";
            } else {
                st = resources.getString(resId);
            }

        }

        return st;
    }

    public static int getArray(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.ARRAY, defaultPackage));
    }

    public static int getStyle(String name) {
        return (resources == null ? 0 : resources.getIdentifier(name,
                Type.STYLE, defaultPackage));
    }

    /**
     * Same result as the ternary getters: 0 before init or when the name is not found.
     */
    public static int getXml(String name) {

        int resId = 0;

        if (resources != null) {
            resId = resources.getIdentifier(name, Type.XML, defaultPackage);
        }

        return resId;
    }

    /**
     * Returns null instead of throwing when resources are not set or the name does not resolve, so
     * callers must null-check.
     */
    public static Drawable getDrawable(String name) {

        Drawable drawable = null;

        if (resources != null) {
            int resId = getDrawableId(name);
            if (resId != 0) {
                drawable = resources.getDrawable(resId);
            }
        }

        return drawable;
    }

    /**
     * gets a localized string or a placeholder in case of a missing resource
     *
     * @param name The name of the resource to load
     * @return The localized string or a placeholder
     */
    public static String getStringOrPlaceholder(String name) {

        String localizedStr;

        if (resources != null) {
            int resId = getString(name);
            if (resId != 0) {
                localizedStr = resources.getString(resId);
            } else {
                localizedStr = "!!" + name + "!!";
            }
        } else {
            localizedStr = "!!" + name + "!!";
        }

        return localizedStr;
    }

    /**
     * Gets a localized string or a placeholder in case of a missing resource
     *
     * @param name      The name of the resource to load
     * @param quantity  The number used to get the correct string for the current
     *                  language's plural rules
     * @param arguments The optional arguments to format the string
     * @return The localized string, formatted with the optional args, or a
     * placeholder
     */
    public static String getQuantityString(String name, int quantity,
                                           Object[] arguments) {

        // quantity chooses the plural form under the current locale's rules, and arguments fill
        // the format placeholders; a missing plurals resource gives the placeholder instead of
        // throwing.
        String quantityStr;

        if (resources != null) {
            int resId = getPlurals(name);
            if (resId != 0) {
                quantityStr = resources.getQuantityString(resId, quantity,
                        arguments);
            } else {
                quantityStr = "!!" + name + "!!";
            }
        } else {
            quantityStr = "!!" + name + "!!";
        }

        return quantityStr;
    }

    /**
     * Must be called before any lookup; ids resolve only within the package of the given context.
     */
    public static void init(Context context) {

        resources = context.getResources();
        defaultPackage = context.getPackageName();
    }

}

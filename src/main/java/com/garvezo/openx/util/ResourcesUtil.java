/*
 * Looks up Android resource ids and values by name at runtime, using the Resources object and
 * package name that init caches. The getIdentifier-based lookups fall back instead of failing when
 * init has not run: 0 for ids, null for drawables, and a !!name!! marker or an empty string for
 * text. The styleable and attr lookups instead read the app's generated R class through
 * reflection, using the package name stored by init.
 */
package com.garvezo.openx.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;

public class ResourcesUtil {

    /**
     * Both fields are set only by init and are shared by every lookup; until then both are null.
     */
    private static String defaultPackage;
    private static Resources resources;
    private static Resources getResources(){
        return resources;
    }

    public static int getMenu(String name) {
        Resources resources = getResources();
        // getIdentifier returns 0 for an unknown name, so 0 from any of these id getters can mean
        // either that init has not run or that the name was not found.
        return resources==null?0:resources.getIdentifier(name, Type.MENU, defaultPackage);
    }


    public static int getAnim(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.ANIM, defaultPackage);
    }

    public static int getColor(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.COLOR, defaultPackage);
    }

    public static int getDrawableId(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.DRAWABLE, defaultPackage);
    }

    public static int getDimen(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.DIMEN, defaultPackage);
    }

    public static int getLayout(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.LAYOUT, defaultPackage);
    }

    public static int getInteger(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.INTEGER, defaultPackage);
    }

    public static int getPlurals(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.PLURALS, defaultPackage);
    }

    public static int getId(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.ID, defaultPackage);
    }

    public static int getString(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.STRING, defaultPackage);
    }

    public static int getRaw(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.RAW, defaultPackage);
    }

    /**
     * Returns !!name!! before init and an empty string for an unknown name; for example
     * getRString("title") gives "!!title!!" when init has not run.
     */
    public static String getRString(String name) {
        String str;
        Resources resources = getResources();
        if(resources==null){
            str = "!!"+name+"!!";
        }else{
            int rId = getString(name);
            str = (rId == 0) ? "" : resources.getString(rId);
        }
        return str;
    }

    public static int getArray(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.ARRAY, defaultPackage);
    }

    public static int getStyle(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.STYLE, defaultPackage);
    }
    
    public static int getXml(String name) {
        Resources resources = getResources();
        return resources==null?0:resources.getIdentifier(name, Type.XML, defaultPackage);
    }
    
    /**
     * Returns null both before init and when no drawable has that name.
     */
    public static Drawable getDrawable(String name){
        Drawable drawable = null;
        Resources resources = getResources();
        if(resources==null){
            drawable = null;
        }else{
            int rId = getDrawableId(name);
            drawable =  (rId == 0) ? null : resources.getDrawable(rId);
        }
        return drawable;
    }

    /**
     * Unlike getRString, an unknown name also gives the !!name!! marker, so a missing string stays
     * visible wherever it is shown.
     */
    public static String getRStringOrMarked(String name) {
        String str;
        Resources resources = getResources();
        if(resources==null){
            str = "!!"+name+"!!";
        }else{
            int rId = getString(name);
            str = (rId == 0) ? "!!"+name+"!!" : resources.getString(rId);
        }
        return str;
    }

    /**
     * Resolves the plural entry, picks the form for quantity and formats it with objs; if init has
     * not run or the name is unknown it gives !!name!!.
     */
    public static String getPluralString(String name, int quantity,Object[] objs){
        String str;
        Resources resources = getResources();
        if(resources==null){
            str = "!!"+name+"!!";
        }else{
            int rId = getPlurals(name);
            str = (rId == 0) ? "!!"+name+"!!" : resources.getQuantityString(rId, quantity,objs);
        }
        return str;
    }

    /**
     * 初始化操作
     * @param context
     */
    public static void init(Context context){
        // Until this runs, every getIdentifier-based lookup uses its fallback; calling it again
        // replaces both cached values with those of the new context.
        resources = context.getResources();
        defaultPackage = context.getPackageName();
    }

    /**
     * Resource type names passed to getIdentifier as the defType argument, such as drawable or
     * string.
     */
    public static final class Type {
        public static final String MENU = "menu";
        public static final String ANIM = "anim";
        public static final String COLOR = "color";
        public static final String DRAWABLE = "drawable";
        public static final String DIMEN = "dimen";
        public static final String LAYOUT = "layout";
        public static final String INTEGER = "integer";
        public static final String PLURALS = "plurals";
        public static final String ID = "id";
        public static final String STRING = "string";
        public static final String RAW = "raw";
        public static final String ARRAY = "array";
        public static final String STYLE = "style";
        public static final String XML = "xml";
        
    }
        
    /**
     * Finds the nested class of the app's R class whose simple name equals type, then returns the
     * value of its public static field called name. It returns null when no such class or field
     * exists, and any reflection error is printed and also gives null, for example before init,
     * when the package name is still null.
     */
    private static Object getResourceId(Context context,String name,String type){
        Object id=null;
        try
        {
            String packName = defaultPackage;
            Class<?> rClass = Class.forName(packName + ".R");
            Class<?>[] classes = rClass.getClasses();
            Class<?> desireClass = null;

            for (int i = 0; i < classes.length; ++i)
            {
                String classStr = classes[i].getSimpleName();
                if (classStr.equals(type))
                {
                    desireClass = classes[i];
                    break;
                }
            }
             
            if (desireClass != null)
            {
                Field[] fields = desireClass.getFields();
                for (int j = 0; j < fields.length; ++j)
                {
                    String fName = fields[j].getName();
                    if (fName.equals(name))
                    {
                        // get(null) reads a static field. A styleable entry may hold an int index
                        // or an int array, which is why the callers cast the result to different
                        // types.
                        id = fields[j].get(null);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }
    /**
     * 获取Styleable里的资源id
     * @param context
     * @param name
     * @return
     */
    public static int getStyleable(Context context,String name){
        // The name must exist as an int field of R.styleable; a null result makes the unboxing
        // throw NullPointerException.
        return (Integer) getResourceId(context,name, "styleable");
    }

    public static int[] getStyleableArray(Context context,String name){
        // A missing name returns null here rather than throwing, since casting null to int[]
        // succeeds.
        return (int[]) getResourceId(context,name, "styleable");
    }

    /**
     * 获取attr中的资源id
     * @param context
     * @param name
     * @return
     */
    public static int getAttr(Context context,String name){
        // Same lookup in R.attr; a missing name makes the unboxing throw NullPointerException.
        return (Integer) getResourceId(context,name, "attr");
    }
}

/*
 * Event reporting that a named package was added or removed.
 */
package com.garvezo.openx.eventbus;

public class PackageChangeEvent {
    public static final int PACKAGE_ADD = 1;
    public static final int PACKAGE_REMOVE = 2;
    private String mPackageName;
    private int mPackageOperation = PACKAGE_ADD;

    public PackageChangeEvent(int packageOperation, String packageName) {
        this.mPackageOperation = packageOperation;
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * A code other than 1 or 2 makes both isAddPackage and isRemovePackage return false.
     */
    public boolean isAddPackage() {
        return mPackageOperation == PACKAGE_ADD;
    }

    public boolean isRemovePackage() {
        return mPackageOperation == PACKAGE_REMOVE;
    }
}

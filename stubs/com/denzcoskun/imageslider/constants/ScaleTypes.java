// Stand-in for the image slider library's scale types, which no registry serves here.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    /**
     * Only FIT exists here; the library's enum also has CENTER_CROP and CENTER_INSIDE.
     */
    FIT
}

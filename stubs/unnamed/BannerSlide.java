// Stand-in for the image slider library's slide model, which no registry serves here.
package unnamed;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class BannerSlide {

    final String url;
    final String title;
    final ScaleTypes scaleType;

    public BannerSlide(String url, String title, ScaleTypes scaleType) {
        this.url = url;
        this.title = title;
        this.scaleType = scaleType;
    }
}

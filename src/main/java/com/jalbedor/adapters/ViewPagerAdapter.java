/*
 * Pages through a user's profile images, creating one ImageView per UserProfileImages entry and
 * loading it with the shared image loader from GlobalContext. The isFromPopup flag chooses between
 * two modes. In popup mode the raw image name is loaded with the popup options. Otherwise a
 * size-limited URL is loaded with the regular options and shown center-cropped.
 */
package com.jalbedor.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.models.UserProfileImages;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    Context activity;
    ArrayList<UserProfileImages> strImagesArray = new ArrayList<>();
    public ImageLoader imageLoader;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsPopup;
    private final LayoutInflater inflater;
    private final boolean isFromPopup;
    private final int imageSize;

    public ViewPagerAdapter(Context act, ArrayList<UserProfileImages> imagesArray, boolean isFromPopup) {
        strImagesArray = imagesArray;
        activity = act;
        this.imageLoader = GlobalContext.getImageLoader();
        this.options = GlobalContext.getImageLoaderOptions();
        this.optionsPopup = GlobalContext.getImageLoaderOptionsPopup();
        this.isFromPopup = isFromPopup;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pixel size of the profile_image_size dimension, used as both the width and the height
        // when requesting images outside the popup.
        imageSize = act.getResources().getDimensionPixelSize(R.dimen.profile_image_size);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // matches each page to its view.
        return view == object;
    }

    @Override
    public int getCount() {
        return strImagesArray.size();
    }

    @Override
    public Object instantiateItem(View collection, int position) {
        ImageView view = new ImageView(activity);
        if (isFromPopup) {
            imageLoader.displayImage(strImagesArray.get(position).imageName, view, optionsPopup);
        } else {
            // Width and height are appended as query parameters, so with imageSize 300 the URL
            // ends in "&w=300&h=300".
            String imageUrl = strImagesArray.get(position).imageName + "&w=" + imageSize + "&h=" + imageSize;
            imageLoader.displayImage(imageUrl, view, options);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        ((ViewPager) collection).addView(view, 0);

        return view;
    }

    /**
     * Removes the page's ImageView when the pager drops that page, undoing the addView made when
     * the page was created.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}

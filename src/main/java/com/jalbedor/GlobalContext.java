package com.jalbedor;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.volley.toolbox.MyVolley;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.jalbedor.models.DropDownItem;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.StaticUtils;

import java.util.ArrayList;

/**
 * Application class that holds the dropdown lists shared across screens and the shared image
 * loader setup. Each list stays null until MainActivity parses a non-empty array for it.
 */
public class GlobalContext extends Application {

    private static GlobalContext instance = null;

    public ArrayList<DropDownItem> countryList;
    public ArrayList<DropDownItem> stateList;
    public ArrayList<DropDownItem> cityList;
    public ArrayList<DropDownItem> professionList;
    public ArrayList<DropDownItem> religionList;
    public ArrayList<DropDownItem> castList;
    public ArrayList<DropDownItem> interestList;
    public ArrayList<DropDownItem> nationalityList;

    /**
     * Starts empty rather than null, so callers can iterate it before anything is added.
     */
    public ArrayList<Prospects> prospectsArrayListFinal = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Application.onCreate runs before any activity starts, so Volley is ready before the
        // first screen makes a request.
        MyVolley.init(getApplicationContext());

    }

    /**
     * Answers the Application that onCreate stored, or creates the shared object when none is
     * stored yet. It is synchronized so that two threads making the first call at the same time get
     * the same object. Lists assigned through it are seen by every caller of this method.
     */
    public static synchronized GlobalContext getInstance() {
        if (instance == null) {
            instance = new GlobalContext();
        }
        return instance;
    }

    /**
     * Linear scan with a case-insensitive id match that returns the first hit. It returns null
     * when the list is null, empty or has no match. A null argument never matches, but an item
     * whose id is null throws. The other lookups below follow the same rules.
     */
    public DropDownItem getCountryDropdown(String countryId) {
        if (null != countryList && countryList.size() > 0) {
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).countryId.equalsIgnoreCase(countryId)) {
                    return countryList.get(i);
                }
            }
        }
        return null;
    }

    public DropDownItem getStateDropdown(String stateId) {
        if (null != stateList && stateList.size() > 0) {
            for (int i = 0; i < stateList.size(); i++) {
                if (stateList.get(i).stateId.equalsIgnoreCase(stateId)) {
                    return stateList.get(i);
                }
            }
        }
        return null;
    }

    public DropDownItem getCityDropdown(String cityId) {
        if (null != cityList && cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).cityId.equalsIgnoreCase(cityId)) {
                    return cityList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * An empty id matches the "Any" entry that MainActivity puts at index 0. The same holds for
     * caste, interest and nationality.
     */
    public DropDownItem getProfessionDropdown(String professionId) {
        if (null != professionList && professionList.size() > 0) {
            for (int i = 0; i < professionList.size(); i++) {
                if (professionList.get(i).professionId.equalsIgnoreCase(professionId)) {
                    return professionList.get(i);
                }
            }
        }
        return null;
    }

    public DropDownItem getReligionDropdown(String religionId) {
        if (null != religionList && religionList.size() > 0) {
            for (int i = 0; i < religionList.size(); i++) {
                if (religionList.get(i).religionId.equalsIgnoreCase(religionId)) {
                    return religionList.get(i);
                }
            }
        }
        return null;
    }

    public DropDownItem getInterestDropdown(String interestId) {
        if (null != interestList && interestList.size() > 0) {
            for (int i = 0; i < interestList.size(); i++) {
                if (interestList.get(i).interestId.equalsIgnoreCase(interestId)) {
                    return interestList.get(i);
                }
            }
        }
        return null;
    }

    public DropDownItem getCasteDropdown(String castId) {
        if (null != castList && castList.size() > 0) {
            for (int i = 0; i < castList.size(); i++) {
                if (castList.get(i).castId.equalsIgnoreCase(castId)) {
                    return castList.get(i);
                }
            }
        }
        return null;
    }

    public DropDownItem getNationalityDropdown(String nationalityId) {
        if (null != nationalityList && nationalityList.size() > 0) {
            for (int i = 0; i < nationalityList.size(); i++) {
                if (nationalityList.get(i).nationalityId.equalsIgnoreCase(nationalityId)) {
                    return nationalityList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the global loader. An already initialized loader is destroyed first, because the
     * library ignores init on an initialized instance.
     */
    public static synchronized ImageLoader initImageLoader(Context context) {
        try {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            int memoryCacheSize;
            // 3 * 1024 * 1024 = 3,145,728 bytes below API 5, otherwise 6,291,456 bytes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR)
                memoryCacheSize = (3 * 1024 * 1024);
            else
                memoryCacheSize = (6 * 1024 * 1024);

            // Decoded sizes are capped at StaticUtils.SCREEN_WIDTH and SCREEN_HEIGHT as they are
            // at the moment this runs. LIFO loads the most recently requested images first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(
                    Thread.NORM_PRIORITY)
                    .memoryCacheSize(memoryCacheSize).memoryCacheSizePercentage(15)
                    .memoryCache(new LruMemoryCache(4 * 1024 * 1024)).memoryCacheExtraOptions(StaticUtils.SCREEN_WIDTH, StaticUtils.SCREEN_HEIGHT)
                    .diskCacheExtraOptions(StaticUtils.SCREEN_WIDTH, StaticUtils.SCREEN_HEIGHT, null)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs()
                    .build();

            mImageLoader = ImageLoader.getInstance();
            mImageLoader.init(config);
            return mImageLoader;
        } catch (Exception exe) {
            exe.printStackTrace();
        }

        return null;
    }

    /**
     * Builds new options on each call. The profile placeholder is shown while loading, for an
     * empty URI and on failure. RGB_565 drops alpha and uses 2 bytes per pixel, so a 1080x1920
     * bitmap takes 4,147,200 bytes instead of 8,294,400 with ARGB_8888.
     */
    public static DisplayImageOptions getImageLoaderOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_image_placeholder)
                .showImageForEmptyUri(R.drawable.profile_image_placeholder)
                .showImageOnFail(R.drawable.profile_image_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .build();
        return options;
    }

    /**
     * Same settings as getImageLoaderOptions, but with the popup placeholder.
     */
    public static DisplayImageOptions getImageLoaderOptionsPopup() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_popup_placeholder)
                .showImageForEmptyUri(R.drawable.image_popup_placeholder)
                .showImageOnFail(R.drawable.image_popup_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .build();
        return options;
    }

    static private ImageLoader mImageLoader;

    /**
     * Returns the cached loader while it is initialized. Otherwise it rebuilds the loader using
     * the static instance as context, and may return null.
     */
    public static ImageLoader getImageLoader() {
        if (null != mImageLoader && mImageLoader.isInited()) {
            return mImageLoader;
        } else {
            return initImageLoader(instance);
        }
    }
}

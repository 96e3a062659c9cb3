/*
 * Lays out up to five profile images across at most two pager pages of up to three circles each,
 * and turns a tap on either page into a full-screen dialog. instantiateItem fills one page from
 * imagesArray and wires its click to showImageDialog. showImageDialog builds the dialog, shows and
 * edits the like state of the prospect at pos, then calls setUpViewPager to page through the
 * images. Button taps update that Prospects entry in place and report to IJalbeDorClickImage, so
 * the caller's list carries the new state.
 */
package com.jalbedor.adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.interfaces.IJalbeDorClickImage;
import com.jalbedor.models.Prospects;
import com.jalbedor.models.UserProfileImages;
import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.utils.views.CircularImageView;

import java.util.ArrayList;

/**
 * Shows profile images as circles, three per page. Tapping a page opens a full-screen dialog with
 * all the images and JalbeDor / JalbeDorNot buttons for the prospect at pos.
 */
public class ProfileImagePagerAdapter extends PagerAdapter {
    /**
     * The constructor replaces this empty list with the caller's list, which both the pages and
     * the dialog then read.
     */
    public ArrayList<UserProfileImages> imagesArray = new ArrayList<>();
    public ImageLoader imageLoader;
    Context activity;
    /**
     * Point at the circles of whichever page was inflated last; each instantiateItem call
     * overwrites them, so they are not tied to one page.
     */
    private CircularImageView imgPager1, imgPager2, imgPager3;
    /**
     * Set by showImageDialog and read by setUpViewPager, so setUpViewPager only runs after the
     * dialog's views are looked up.
     */
    private ViewPager imgViewPager;
    private CirclePageIndicator circlePageIndicator;
    private ViewPagerAdapter adapter;
    private DisplayImageOptions options;
    private String strUserId;
    private ArrayList<Prospects> prospectsArrayList;
    private IJalbeDorClickImage iJalbeDorClickImage;
    /**
     * Index into prospectsArrayList of the prospect whose like state the dialog shows and changes.
     */
    private int pos;
    private String requestfor;
    private final LayoutInflater inflater;

    public ProfileImagePagerAdapter(Context activity,
                                    ArrayList<UserProfileImages> iamgesArray,
                                    ArrayList<Prospects> prospectsArrayList, String strUserId, int pos, IJalbeDorClickImage iJalbeDorClickImage, String requestfor) {
        this.imagesArray = iamgesArray;
        this.activity = activity;
        this.requestfor = requestfor;
        this.iJalbeDorClickImage = iJalbeDorClickImage;
        this.pos = pos;
        this.strUserId = strUserId;
        this.prospectsArrayList = prospectsArrayList;
        this.imageLoader = GlobalContext.getImageLoader();
        this.options = GlobalContext.getImageLoaderOptions();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sizes 1 to 3 fit on one page and every other size gives two; five images give page 0 with
     * images 0 to 2 and page 1 with images 3 and 4.
     */
    @Override
    public int getCount() {
        if ((imagesArray.size() == 1 || imagesArray.size() == 2 || imagesArray.size() == 3))
            return 1;
        else
            return 2;

    }

    @Override
    public Object instantiateItem(View collection, int position) {
        final View view = inflater.inflate(R.layout.profile_top_viewpager, null);
        imgPager1 = (CircularImageView) view.findViewById(R.id.imgPager1);
        imgPager2 = (CircularImageView) view.findViewById(R.id.imgPager2);
        imgPager3 = (CircularImageView) view.findViewById(R.id.imgPager3);

        // With fewer than three images the unused circles are hidden; two images leave only
        // imgPager3 gone.
        if (position == 0) {
            if (imagesArray.size() == 1) {
                imageLoader.displayImage(imagesArray.get(0).imageName, imgPager1, options);
                imgPager2.setVisibility(View.GONE);
                imgPager3.setVisibility(View.GONE);
            }
            if (imagesArray.size() == 2) {
                imageLoader.displayImage(imagesArray.get(0).imageName, imgPager1, options);
                imageLoader.displayImage(imagesArray.get(1).imageName, imgPager2, options);

                imgPager3.setVisibility(View.GONE);
            }
            if (imagesArray.size() >= 3) {
                imageLoader.displayImage(imagesArray.get(0).imageName, imgPager1, options);
                imageLoader.displayImage(imagesArray.get(1).imageName, imgPager2, options);
                imageLoader.displayImage(imagesArray.get(2).imageName, imgPager3, options);
            }
        } else {
            // Page 1 starts at index 3, so four images show one circle here and five show two.
            if (imagesArray.size() == 4) {
                imageLoader.displayImage(imagesArray.get(3).imageName, imgPager1, options);
                imgPager2.setVisibility(View.GONE);
                imgPager3.setVisibility(View.GONE);
            }
            if (imagesArray.size() == 5) {
                imageLoader.displayImage(imagesArray.get(3).imageName, imgPager1, options);
                imageLoader.displayImage(imagesArray.get(4).imageName, imgPager2, options);

                imgPager3.setVisibility(View.GONE);
            }
        }


        // Every page opens the same dialog, which starts at the first image whichever page was
        // tapped.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showImageDialog();
            }
        });
        ((ViewPager) collection).addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity check matches a key
     * to its view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returning null means the pager restores no page state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


    public void showImageDialog() {
        final Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.imge_overlay);

        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        // Full screen dialog
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes before setting MATCH_PARENT keeps the window's other
        // settings, including the animation set above, while making the dialog fill the screen.
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        imgViewPager = (ViewPager) dialog.findViewById(R.id.profileImagePager);
        circlePageIndicator = (CirclePageIndicator) dialog.findViewById(R.id.imagePagerIndicator);

        LinearLayout llJalbeDor = (LinearLayout) dialog.findViewById(R.id.llbtnJalbedor);
        LinearLayout llJalbeDorNot = (LinearLayout) dialog.findViewById(R.id.llbtnJalbedorNot);

        final ImageView imgJalbeDor = (ImageView) dialog.findViewById(R.id.imgJalbeDor);
        final ImageView imgJalbeDorNot = (ImageView) dialog.findViewById(R.id.imgJalbeDorNot);

        // isLike 1 highlights JalbeDor, 0 highlights JalbeDorNot, and any other value highlights
        // neither.
        if (prospectsArrayList.get(pos).isLike == 0) {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(true);

        } else if (prospectsArrayList.get(pos).isLike == 1) {
            imgJalbeDor.setSelected(true);
            imgJalbeDorNot.setSelected(false);

        } else {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(false);
        }


        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        // A requestfor of "2" clears and disables both buttons and attaches no click handlers,
        // overriding the isLike highlight set above.
        if (requestfor.equalsIgnoreCase("2")) {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(false);
            imgJalbeDor.setEnabled(false);
            imgJalbeDorNot.setEnabled(false);

        } else {

            llJalbeDor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the flags, notifies the listener with true, then stores isLike 1 so the
                    // dialog reopened for this prospect highlights JalbeDor.
                    prospectsArrayList.get(pos).isJalbedor = true;
                    prospectsArrayList.get(pos).isJalbedorNot = false;
                    iJalbeDorClickImage.onButtonJalbeDorClick(strUserId, true, pos);
                    imgJalbeDor.setSelected(true);
                    imgJalbeDorNot.setSelected(false);
                    prospectsArrayList.get(pos).isLike = 1;
                }
            });

            llJalbeDorNot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirrors the JalbeDor handler: reports false and stores isLike 0.
                    prospectsArrayList.get(pos).isJalbedor = false;
                    prospectsArrayList.get(pos).isJalbedorNot = true;
                    iJalbeDorClickImage.onButtonJalbeDorClick(strUserId, false, pos);
                    imgJalbeDor.setSelected(false);
                    imgJalbeDorNot.setSelected(true);
                    prospectsArrayList.get(pos).isLike = 0;

                }
            });
        }
        setUpViewPager();

        dialog.show();
    }

    private void setUpViewPager() {

        // A new ViewPagerAdapter over all of imagesArray is built for each dialog, so the dialog
        // pages through every image rather than one page's three; it starts at the first image
        // before the indicator is bound.
        adapter = new ViewPagerAdapter(activity, imagesArray, true);
        imgViewPager.setAdapter(adapter);
        imgViewPager.setCurrentItem(0);
        circlePageIndicator.setViewPager(imgViewPager);
    }
}

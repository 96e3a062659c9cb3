/*
 * Shows five profile-photo slots and lets the user fill each one from the camera or the gallery,
 * or clear it. Every chosen picture is stored as a file in an uploadImg map owned by either the
 * hosting AdditionalProfileInfoActivity or the parent EditProfileMainFragment, depending on the
 * isFrom argument. A slot tap records its view id in isFromImage, asks for the camera permission
 * when needed and shows the camera-or-gallery dialog; the picture returns through onActivityResult
 * and is drawn by setImage and queued by setVisibilities. In edit mode the slots are first filled
 * from the parent's userData and tagged with server image ids, and clearing a tagged slot calls
 * the delete-image web service, whose reply comes back through the IParseListener callbacks. The
 * Done text hands the upload to the owner's request method.
 */
package com.jalbedor.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbedor.AdditionalProfileInfoActivity;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.models.UserData;
import com.jalbedor.models.UserProfileImages;
import com.jalbedor.utils.DialogUtils;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.UserDetails;
import com.jalbedor.utils.pickImage.FileUtils;
import com.jalbedor.utils.pickImage.ScalingUtilities;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;
import com.jalbedor.wsutils.JSONRequestResponse;
import com.jalbedor.wsutils.WSUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener for all ten bound views and as the listener for its own web-service
 * call, which is told apart by request code 122.
 */
public class EditProfileFragment3 extends BaseFragment implements View.OnClickListener, IParseListener {

    /**
     * Root view from onCreateView. setImage finds the target slot inside it by id, so it must be
     * set before any picture result arrives.
     */
    private View view;
    @Bind(R.id.imgProfilePic1)
    CircularImageView imgProfilePic1;
    @Bind(R.id.imgProfilePic2)
    CircularImageView imgProfilePic2;
    @Bind(R.id.imgDelete2)
    ImageView imgDelete2;
    @Bind(R.id.imgProfilePic3)
    CircularImageView imgProfilePic3;
    @Bind(R.id.imgDelete3)
    ImageView imgDelete3;
    @Bind(R.id.imgProfilePic4)
    CircularImageView imgProfilePic4;
    @Bind(R.id.imgDelete4)
    ImageView imgDelete4;
    @Bind(R.id.imgProfilePic5)
    CircularImageView imgProfilePic5;
    @Bind(R.id.imgDelete5)
    ImageView imgDelete5;
    @Bind(R.id.txtEditProfileDone)
    CustomTextView txtEditProfileDone;

    /**
     * Set in initComponents to the hosting activity in either mode; used for dialogs, the image
     * size dimension and reading the camera output.
     */
    private Context context;
    /**
     * Set only in edit mode. In the additional-profile mode it stays null, and every path that
     * uses it sits behind the same isFrom check.
     */
    private Activity editProfileActivity;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The gallery
     * fallback intent reuses PHONE_GALLERY_CLICK, so both gallery launches land in the same
     * branch.
     */
    public static final int CAMERA_CLICK = 1;
    public static final int PHONE_GALLERY_CLICK = 2;
    public static final int PHONE_GALLERY_KITKAT_CLICK = 3;
    /**
     * View id of the slot that opened the picker, one of the five imgProfilePic ids. It must last
     * from the tap until onActivityResult or onRequestPermissionsResult, because those callbacks
     * do not say which slot they are for.
     */
    private int isFromImage;
    /**
     * Static, so the output uri of the latest camera launch is still available when the result
     * returns. Each camera launch overwrites it.
     */
    public static Uri IMAGE_CAPTURE_URI;
    /**
     * Parent in edit mode. Its uploadImg map collects the files to send, and its userData supplies
     * the existing images.
     */
    private EditProfileMainFragment editProfileMainFragment;
    private AdditionalProfileInfoActivity additionalProfileInfoActivity;
    /**
     * Empty means edit mode. A value equal, ignoring case, to AdditionalProfileInfoActivity's
     * simple class name selects the additional-profile mode.
     */
    private String isFrom = "";
    UserData userData;
    private static EditProfileFragment3 editProfileFragment3;
    /**
     * Edge length in pixels, read from the image_size dimension and sent as both w and h with each
     * server image request.
     */
    private int imageSize;

    /**
     * Leaves the arguments unset, so isFrom keeps its empty default: the edit-profile mode under
     * an EditProfileMainFragment parent.
     */
    public static EditProfileFragment3 getInstance() {
        return new EditProfileFragment3();
    }

    /**
     * Creates an instance and passes the caller's name in the arguments bundle
     */
    public static EditProfileFragment3 getInstance(String isFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("isFrom", isFrom);
        EditProfileFragment3 editProfileFragment3 = new EditProfileFragment3();
        editProfileFragment3.setArguments(bundle);
        return editProfileFragment3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied. Binding has
        // to come before initComponents, because it fills the fields that the listeners and data
        // are then set on.
        view = inflater.inflate(R.layout.fragment_editprofile3, null);
        ButterKnife.bind(this, view);
        initComponents();
        return view;
    }


    /**
     * Fills the slots from the parent EditProfileMainFragment's userData, with list index i going
     * to slot i+1. Each loaded slot gets its userImageId as the view tag, and slots 2 to 5 also
     * show their delete icon. The parent must be an EditProfileMainFragment whose userData is
     * already set.
     */
    private void setEditProfile3Data() {
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.image_size);
        // Reads the parent's userData field directly; no copy is made here.
        userData = ((EditProfileMainFragment) getParentFragment()).userData;
        ImageLoader imageLoader = GlobalContext.getImageLoader();
        DisplayImageOptions displayImageOptions = GlobalContext.getImageLoaderOptions();
        ArrayList<UserProfileImages> userProfileImages = userData.profileImageArrayList;
        // Index 0 is read without a size check, so the list must hold at least one entry; the
        // later slots are guarded by size. Each request appends the size: with imageSize 150, for
        // example, the name gets "&w=150&h=150" added.
        if (userProfileImages.get(0) != null) {
            imageLoader.displayImage(userProfileImages.get(0).imageName + "&w=" + imageSize + "&h=" + imageSize, imgProfilePic1, displayImageOptions);
            // The tag marks the slot as holding a server image. setVisibilities then keys a
            // replacement under this id, and the delete handlers ask the server to remove it.
            imgProfilePic1.setTag(userProfileImages.get(0).userImageId);
        }
        // Slot 1 has no delete icon, so only slots 2 to 5 become removable here.
        if (userProfileImages.size() >= 2 && userProfileImages.get(1) != null) {
            imageLoader.displayImage(userProfileImages.get(1).imageName + "&w=" + imageSize + "&h=" + imageSize, imgProfilePic2, displayImageOptions);
            imgProfilePic2.setTag(userProfileImages.get(1).userImageId);
            imgDelete2.setVisibility(View.VISIBLE);
        }
        if (userProfileImages.size() >= 3 && userProfileImages.get(2) != null) {
            imageLoader.displayImage(userProfileImages.get(2).imageName + "&w=" + imageSize + "&h=" + imageSize, imgProfilePic3, displayImageOptions);
            imgProfilePic3.setTag(userProfileImages.get(2).userImageId);
            imgDelete3.setVisibility(View.VISIBLE);
        }
        if (userProfileImages.size() >= 4 && userProfileImages.get(3) != null) {
            imageLoader.displayImage(userProfileImages.get(3).imageName + "&w=" + imageSize + "&h=" + imageSize, imgProfilePic4, displayImageOptions);
            imgProfilePic4.setTag(userProfileImages.get(3).userImageId);
            imgDelete4.setVisibility(View.VISIBLE);
        }
        if (userProfileImages.size() >= 5 && userProfileImages.get(4) != null) {
            imageLoader.displayImage(userProfileImages.get(4).imageName + "&w=" + imageSize + "&h=" + imageSize, imgProfilePic5, displayImageOptions);
            imgProfilePic5.setTag(userProfileImages.get(4).userImageId);
            imgDelete5.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Initialization of fragment's view and object
     */
    private void initComponents() {
        // Arguments exist only when the fragment was made through getInstance(String); otherwise
        // isFrom keeps its empty default.
        if (getArguments() != null) {
            isFrom = getArguments().getString("isFrom");
        }
        // In the additional-profile mode only the activity fields are set, and
        // editProfileMainFragment stays null. In the other mode the parent is cast to
        // EditProfileMainFragment, so this fragment must be added as that fragment's child.
        if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
            additionalProfileInfoActivity = (AdditionalProfileInfoActivity) getActivity();
            context = additionalProfileInfoActivity;
        } else {
            editProfileActivity = getActivity();
            editProfileMainFragment = (EditProfileMainFragment) getParentFragment();
            context = editProfileActivity;
        }
        // Listeners are set in both modes. Server images load only in edit mode, since the
        // additional mode starts with empty slots.
        setClickListeners();
        if (!isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName()))
            setEditProfile3Data();

    }


    /**
     * Setting listeners to the xml views
     */
    private void setClickListeners() {
        // Every listener is this fragment, so onClick tells the views apart by their id.
        imgProfilePic1.setOnClickListener(this);
        imgProfilePic2.setOnClickListener(this);
        imgProfilePic3.setOnClickListener(this);
        imgProfilePic4.setOnClickListener(this);
        imgProfilePic5.setOnClickListener(this);
        imgDelete2.setOnClickListener(this);
        imgDelete3.setOnClickListener(this);
        imgDelete4.setOnClickListener(this);
        imgDelete5.setOnClickListener(this);
        txtEditProfileDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Slot taps share one pattern: record the slot in isFromImage, then either open the
        // camera-or-gallery dialog or first ask for the permission. Delete taps clear a slot's
        // picture and its entry in the owner's uploadImg map, where the owner is the activity or
        // the parent fragment according to isFrom.
        switch (view.getId()) {
            case R.id.imgProfilePic1:
                // API 23 and up grant CAMERA at runtime. Without the permission, a request with
                // code 103 is made and the dialog shows only once it is granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                        isFromImage = R.id.imgProfilePic1;
                    } else {
                        isFromImage = R.id.imgProfilePic1;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);

                    }
                } else {
                        DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                    isFromImage = R.id.imgProfilePic1;
                }
                break;
            case R.id.imgProfilePic2:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                        isFromImage = R.id.imgProfilePic2;
                    } else {
                        isFromImage = R.id.imgProfilePic2;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                    }
                } else {
                    DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                    isFromImage = R.id.imgProfilePic2;
                }
                break;
            case R.id.imgDelete2:
                // In the additional-profile mode nothing is on the server yet, so clearing only
                // drops the queued file under the slot's letter key, here imageB.
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    imgProfilePic2.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    additionalProfileInfoActivity.uploadImg.remove("imageB");
                } else {
                    // A tagged slot holds a server image. Clearing it waits for the user to
                    // confirm, then removes the pending upload under that id, asks the server
                    // to delete it and untags the slot, so a new photo there is a new image.
                    if (imgProfilePic2.getTag() != null) {
                        DialogUtils.show_Dialog(editProfileActivity, getString(R.string.alert_delete_image), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imgProfilePic2.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                                // A replacement for a tagged slot is queued under the image id, as
                                // setVisibilities does, so removing by the tag also drops any new
                                // picture chosen for it.
                                editProfileMainFragment.uploadImg.remove(imgProfilePic2.getTag().toString());
                                requestForImageDelete((String) imgProfilePic2.getTag());
                                imgProfilePic2.setTag(null);
                                imgDelete2.setVisibility(View.GONE);
                            }
                        });
                        break;
                    } else {
                        // An untagged slot only ever holds a local pick stored under its letter
                        // key, so no dialog or server call is needed.
                        editProfileMainFragment.uploadImg.remove("imageB");
                        imgProfilePic2.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    }
                }
                // A server photo's icon goes only on OK, in the confirm dialog above.
                imgDelete2.setVisibility(View.GONE);
                break;
            // The cases are not in slot order, but each slot is handled the same way under its own
            // id.
            case R.id.imgProfilePic4:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                        isFromImage = R.id.imgProfilePic4;
                    } else {
                        isFromImage = R.id.imgProfilePic4;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                    }
                } else {
                    isFromImage = R.id.imgProfilePic4;
                    DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                }
                break;
            case R.id.imgProfilePic3:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                        isFromImage = R.id.imgProfilePic3;
                    } else {
                        isFromImage = R.id.imgProfilePic3;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                    }
                } else {
                    DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                    isFromImage = R.id.imgProfilePic3;
                }
                break;
            case R.id.imgDelete3:
                // Same handling as slot 2, with the letter key imageC.
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    additionalProfileInfoActivity.uploadImg.remove("imageC");
                    imgProfilePic3.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                } else {
                    if (imgProfilePic3.getTag() != null) {
                        DialogUtils.show_Dialog(editProfileActivity, getString(R.string.alert_delete_image), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imgProfilePic3.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                                editProfileMainFragment.uploadImg.remove(imgProfilePic3.getTag());
                                requestForImageDelete((String) imgProfilePic3.getTag());
                                imgProfilePic3.setTag(null);
                                imgDelete3.setVisibility(View.GONE);
                            }
                        });
                        break;
                    } else {
                        editProfileMainFragment.uploadImg.remove("imageC");
                        imgProfilePic3.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    }
                }
                imgDelete3.setVisibility(View.GONE);
                break;
            case R.id.imgProfilePic5:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                        isFromImage = R.id.imgProfilePic5;
                    } else {
                        isFromImage = R.id.imgProfilePic5;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
                    }
                } else {
                    isFromImage = R.id.imgProfilePic5;
                    DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
                }
                break;
            case R.id.imgDelete4:
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    imgProfilePic4.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    additionalProfileInfoActivity.uploadImg.remove("imageD");
                } else {
                    if (imgProfilePic4.getTag() != null) {
                        DialogUtils.show_Dialog(editProfileActivity, getString(R.string.alert_delete_image), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imgProfilePic4.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                                editProfileMainFragment.uploadImg.remove(imgProfilePic4.getTag().toString());
                                requestForImageDelete((String) imgProfilePic4.getTag());
                                imgProfilePic4.setTag(null);
                                imgDelete4.setVisibility(View.GONE);
                            }
                        });
                        break;
                    } else {
                        editProfileMainFragment.uploadImg.remove("imageD");
                        imgProfilePic4.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    }
                }
                imgDelete4.setVisibility(View.GONE);
                break;
            case R.id.imgDelete5:
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    imgProfilePic5.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    additionalProfileInfoActivity.uploadImg.remove("imageE");
                } else {
                    if (imgProfilePic5.getTag() != null) {
                        DialogUtils.show_Dialog(editProfileActivity, getString(R.string.alert_delete_image), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imgProfilePic5.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                                editProfileMainFragment.uploadImg.remove(imgProfilePic5.getTag().toString());
                                requestForImageDelete((String) imgProfilePic5.getTag());
                                imgProfilePic5.setTag(null);
                                imgDelete5.setVisibility(View.GONE);
                            }
                        });
                        break;
                    } else {
                        editProfileMainFragment.uploadImg.remove("imageE");
                        imgProfilePic5.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_profile_photo));
                    }
                }
                imgDelete5.setVisibility(View.GONE);
                break;
            case R.id.txtEditProfileDone:
                // In the additional-profile mode the first photo is required: if no imageA is
                // queued, the user gets an alert and nothing is sent. In edit mode the parent
                // sends whatever its uploadImg holds, and no slot is required.
                if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                    if (additionalProfileInfoActivity.uploadImg.containsKey("imageA")) {
                        additionalProfileInfoActivity.requestForAdditionalProfileWS();
                    } else {
                        DialogUtils.show_Dialog(additionalProfileInfoActivity, additionalProfileInfoActivity.getString(R.string.you_must_select_first_profile));
                    }
                } else
                    ((EditProfileMainFragment) getParentFragment()).requestForEditProfileWS();
                break;


        }
    }

    /**
     * this onClickListener will handle when camera click
     */
    View.OnClickListener onCameraClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The dialog's buttons do not carry the slot; the result is matched to a slot later
            // through isFromImage.
            btnCameraClicked(CAMERA_CLICK);

        }
    };


    /**
     * this onClickListener will handle when gallery click
     */
    View.OnClickListener onGalleryClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            btnPhoneGalleryClicked();
        }
    };


    /**
     * this will handle all action when camera click
     */
    private void btnCameraClicked(int actionCode) {

        // The camera writes the full photo to a fresh uri from getOutputMediaFileUri, and
        // onActivityResult reads it back from IMAGE_CAPTURE_URI. Launching from the activity sends
        // the result to the activity's onActivityResult, which has to pass it on for this
        // fragment's method to run.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IMAGE_CAPTURE_URI = StaticUtils.getOutputMediaFileUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, IMAGE_CAPTURE_URI);
        getActivity().startActivityForResult(intent, actionCode);
    }

    /**
     * this will handle all action when phone gallery click
     */
    private void btnPhoneGalleryClicked() {

        // Tries the gallery picker first. If starting it throws, KitKat and above fall back to the
        // document picker under the same PHONE_GALLERY_CLICK code, and older versions open
        // nothing.
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            getActivity().startActivityForResult(photoPickerIntent, PHONE_GALLERY_CLICK);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, PHONE_GALLERY_CLICK);
            }
        }
    }

    /**
     * Queues the bitmap as a file in the owner's uploadImg and shows the slot's delete icon. The
     * additional mode always uses the slot's letter key, imageA to imageE. Edit mode uses the
     * slot's server image id when the slot is tagged, so the new file replaces that image, and the
     * letter key otherwise. For example, a new picture on slot 3 tagged with id 42 is stored under
     * "42".
     */
    private void setVisibilities(int id, Bitmap bitmap) {


        switch (id) {
            // Slot 1 never shows a delete icon, so once it is filled it can only be replaced.
            case R.id.imgProfilePic1:
                if (bitmap != null) {
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        additionalProfileInfoActivity.uploadImg.put("imageA", StaticUtils.bitmapToFile(bitmap));
                    } else {
                        if (imgProfilePic1.getTag() != null) {
                            editProfileMainFragment.uploadImg.put(imgProfilePic1.getTag().toString(), StaticUtils.bitmapToFile(bitmap));
                        } else {
                            editProfileMainFragment.uploadImg.put("imageA", StaticUtils.bitmapToFile(bitmap));
                        }
                    }
                }
                break;
            case R.id.imgProfilePic2:
                if (bitmap != null) {
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        additionalProfileInfoActivity.uploadImg.put("imageB", StaticUtils.bitmapToFile(bitmap));
                    } else {
                        if (imgProfilePic2.getTag() != null) {
                            editProfileMainFragment.uploadImg.put(imgProfilePic2.getTag().toString(), StaticUtils.bitmapToFile(bitmap));
                        } else {
                            editProfileMainFragment.uploadImg.put("imageB", StaticUtils.bitmapToFile(bitmap));
                        }
                    }
                }
                imgDelete2.setVisibility(View.VISIBLE);
                break;
            case R.id.imgProfilePic3:
                if (bitmap != null) {
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        additionalProfileInfoActivity.uploadImg.put("imageC", StaticUtils.bitmapToFile(bitmap));
                    } else {
                        if (imgProfilePic3.getTag() != null) {
                            editProfileMainFragment.uploadImg.put(imgProfilePic3.getTag().toString(), StaticUtils.bitmapToFile(bitmap));
                        } else {
                            editProfileMainFragment.uploadImg.put("imageC", StaticUtils.bitmapToFile(bitmap));
                        }
                    }
                }
                imgDelete3.setVisibility(View.VISIBLE);
                break;
            case R.id.imgProfilePic4:
                if (bitmap != null) {
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        additionalProfileInfoActivity.uploadImg.put("imageD", StaticUtils.bitmapToFile(bitmap));
                    } else {
                        if (imgProfilePic4.getTag() != null) {
                            editProfileMainFragment.uploadImg.put(imgProfilePic4.getTag().toString(), StaticUtils.bitmapToFile(bitmap));
                        } else {
                            editProfileMainFragment.uploadImg.put("imageD", StaticUtils.bitmapToFile(bitmap));
                        }
                    }
                }
                imgDelete4.setVisibility(View.VISIBLE);
                break;
            case R.id.imgProfilePic5:
                if (bitmap != null) {
                    if (isFrom.equalsIgnoreCase(AdditionalProfileInfoActivity.class.getSimpleName())) {
                        additionalProfileInfoActivity.uploadImg.put("imageE", StaticUtils.bitmapToFile(bitmap));
                    } else {
                        if (imgProfilePic5.getTag() != null) {
                            editProfileMainFragment.uploadImg.put(imgProfilePic5.getTag().toString(), StaticUtils.bitmapToFile(bitmap));
                        } else {
                            editProfileMainFragment.uploadImg.put("imageE", StaticUtils.bitmapToFile(bitmap));
                        }
                    }
                }
                imgDelete5.setVisibility(View.VISIBLE);
                break;

        }

    }


    /**
     * Only the first grant result is checked. On a denial isFromImage stays set and nothing is
     * shown, so the user has to tap the slot again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // isFromImage already holds the slot that asked.
        if (requestCode == 103 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            DialogUtils.showCameraDialog(context, onCameraClicked, onGalleryClicked);
    }

    /**
     * Unbinding nulls the bound view fields through the binder, so no code may use them after the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or picker leaves the slot and uploadImg
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case Activity.RESULT_OK:

                switch (requestCode) {
                    case CAMERA_CLICK:
                        // The photo is read back from the uri set when the camera was launched, so
                        // the result intent is not needed.
                        Bitmap profilePicBitmap = StaticUtils.getImageFromCamera(context, IMAGE_CAPTURE_URI);
                        setImage(profilePicBitmap);
                        break;
                    case PHONE_GALLERY_CLICK:
                        // A result without data, or without a uri, leaves everything unchanged.
                        if (data != null) {
                            try {
                                // The picked content uri is queried for its DATA column, which is
                                // the file path; the first row of the cursor holds it.
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                Uri _uri = data.getData();


                                //User had pick an image.
                                if (_uri != null) {
                                    //Query to get filePath
                                    Cursor cursor = getActivity().getContentResolver().query(_uri, filePathColumn, null, null, null);
                                    cursor.moveToFirst();

                                    String imagePath = null;
                                    try {
                                        imagePath = cursor.getString(0);
                                        // The path and the uri go to getResizeImage with an 800 by
                                        // 800 size and CROP scaling, and setImage then draws and
                                        // queues the result.
                                        profilePicBitmap = StaticUtils.getResizeImage(getActivity(),
                                                800,
                                                800,
                                                ScalingUtilities.ScalingLogic.CROP,
                                                true,
                                                imagePath, _uri);

                                        setImage(profilePicBitmap);


                                    } catch (Exception e) {
                                        // A failure while reading or resizing leaves the slot
                                        // unchanged, and the cursor is still closed below.
                                        e.getStackTrace();
                                    }
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case PHONE_GALLERY_KITKAT_CLICK:
                        if (data != null) {
                            // The document uri is resolved to a file path with FileUtils and
                            // resized the same way. The bitmap then goes straight to
                            // setVisibilities, which queues it for upload.
                            Uri uri = data.getData();
                            try {
                                String imagePath = FileUtils.getPath(context, uri);
                                profilePicBitmap = StaticUtils.getResizeImage(getActivity(),
                                        800,
                                        800,
                                        ScalingUtilities.ScalingLogic.CROP,
                                        true,
                                        imagePath, uri);
                                setVisibilities(isFromImage, profilePicBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                }
                break;
        }

    }

    /**
     * Draws the bitmap into the slot named by isFromImage, found inside this fragment's root view,
     * and then queues it. A null bitmap changes nothing.
     */
    private void setImage(Bitmap profilePicBitmap) {
        if (profilePicBitmap != null) {

            ImageView imgProfilePic = (ImageView) view.findViewById(isFromImage);
            imgProfilePic.setImageBitmap(profilePicBitmap);
            setVisibilities(isFromImage, profilePicBitmap);

        }
    }

    /**
     * Here user delete image from api
     *
     * @param id
     */
    private void requestForImageDelete(String id) {
        // When no network is available nothing is sent and only a toast says so, although the
        // slot has already been cleared locally.
        if (StaticUtils.isNetworkAvailable(editProfileActivity)) {
            // The loading dialog stays up until SuccessResponse or ErrorResponse hides it.
            // encodeUrl puts the user id and access token from UserDetails into the delete URL
            // together with the image id, and the reply comes back to this fragment under request
            // code 122.
            showLoadingDialog(getString(R.string.loading), false);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", UserDetails.getInstance(editProfileActivity).getUserId());
            bundle.putString("image_id", id);
            bundle.putString("accesstoken", UserDetails.getInstance(editProfileActivity).getAccessToken());
            JSONRequestResponse jsonRequestResponse = new JSONRequestResponse();
            jsonRequestResponse.getResponseObject(WSUtils.encodeUrl(WSUtils.WS_IMAGE_DELETE, bundle), 122, this);
        } else
            StaticUtils.showToast(editProfileActivity, getString(R.string.message_internet));
    }


    /**
     * A failed request only hides the loading dialog. The slot stays cleared locally, and no
     * message is shown.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        hideLoadingDialog();
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // Only request code 122, the image delete, is handled here.
        switch (requestCode) {
            case 122:
                hideLoadingDialog();
                parseDeleteImageWS(response);
                break;
        }

    }

    /**
     * Here response parsing of delete Image web-service
     *
     * @param response
     */
    public void parseDeleteImageWS(JSONObject response) {
        try {
            logE(response.toString());
            // The "settings" value is a JSON string parsed into its own object. A refused delete
            // shows the server's message; parse failures are caught and only printed.
            JSONObject settingsObject = new JSONObject(response.getString(WSUtils.KEY_SETTINGS));
            // Success is the string "1", compared ignoring case. Nothing is shown on success,
            // since the slot was already cleared before the request.
            if (!settingsObject.getString(WSUtils.KEY_SUCCESS).equalsIgnoreCase("1"))
                DialogUtils.show_Dialog(context, settingsObject.getString(WSUtils.KEY_MESSAGE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fills a paging adapter with prospect rows whose layout and buttons depend on the type string
 * and, for two types, on the requestfor string. getView reuses rows through a ViewHolder stored as
 * the view tag, copies the Prospects fields into them and attaches listeners that forward
 * jalbedor, jalbedor-not and block taps to the IJalbeDorClick and IBlockClick callbacks.
 * prospectsArrayList is what is shown, and onTextChange refills it from copyList, the unfiltered
 * copy. Tapping a profile image stores the row in gesturePosition and opens a full-screen image
 * dialog. setUpViewPager, GestureListener and the dialog buttons all read that shared position and
 * the dialog views that showImageDialog assigns, so the dialog must be built before any of them
 * runs.
 */
package com.jalbedor.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalbedor.GlobalContext;
import com.jalbedor.R;
import com.jalbedor.interfaces.IBlockClick;
import com.jalbedor.interfaces.IJalbeDorClick;
import com.jalbedor.interfaces.IJalbeDorClickImage;
import com.jalbedor.models.Prospects;
import com.jalbedor.utils.StaticUtils;
import com.jalbedor.utils.views.CirclePageIndicator;
import com.jalbedor.utils.views.CircularImageView;
import com.jalbedor.utils.views.CustomTextView;

import java.util.ArrayList;
import java.util.Locale;

public class ProspectListAdapter extends PagingBaseAdapter<Prospects> {
    private Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's own list, kept by reference: onTextChange clears and refills it and addItems
     * appends to it, so the caller sees those changes too.
     */
    private ArrayList<Prospects> prospectsArrayList;
    /**
     * Chooses the row mode in getView, compared case-insensitively with TypeProspectList,
     * TypeMyUsersList or chatUserAct; any other value skips the mode-specific setup.
     */
    private String type;
    public ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ViewPager imgViewPager;
    private CirclePageIndicator circlePageIndicator;
    private ViewPagerAdapter adapter;
    /**
     * Selection images of the open dialog, reassigned on every showImageDialog call and null until
     * the first one.
     */
    ImageView imgJalbeDor, imgJalbeDorNot;
    /**
     * Evaluated once at class initialisation from whatever StaticUtils.SCREEN_HEIGHT holds then; a
     * height of 1920 gives 384 px of vertical travel.
     */
    private final static int SWIPE_MIN_DISTANCE = (int) (StaticUtils.SCREEN_HEIGHT * 0.20);
    private final static int SWIPE_THRESHOLD_VELOCITY = 100;
    /**
     * Set only by the seven-argument constructor; with the other constructor it stays 0 and the
     * profile URL asks for width and height 0.
     */
    private int imageSize;
    private IBlockClick onBlockClicked;
    private IJalbeDorClick iJalbeDorClick;
    private IJalbeDorClickImage iJalbeDorClickImage;
    float rating;
    /**
     * Once getView sets this for requestfor recentChatsFrag, nothing in this class clears it, so
     * every later bind, on any row, takes the chat layout.
     */
    private boolean chat = false;
    /**
     * Unfiltered source for onTextChange; it starts as a copy of the constructor's list so that
     * filtering prospectsArrayList never loses entries.
     */
    private ArrayList<Prospects> copyList;

    /**
     * Index into prospectsArrayList of the prospect shown in the image dialog. It is set on a
     * profile tap and advanced by an upward fling, and the dialog buttons read it when tapped, so
     * they act on whichever prospect is showing at that moment.
     */
    private int gesturePosition = 0;

    /**
     * One detector per adapter, shared by every dialog this adapter opens; its listener changes
     * gesturePosition.
     */
    GestureDetector gestureDetector = new GestureDetector(new GestureListener());
    /**
     * Only the seven-argument constructor sets it; getView compares it for TypeMyUsersList (0, 1,
     * 2) and chatUserAct (recentChatsFrag, chatUsersFrag), and showImageDialog checks it for 2.
     */
    private String requestfor;

    /**
     * Short form without callbacks: requestfor, imageSize and the three listeners stay unset, so
     * taps on the row images reach no callback.
     */
    public ProspectListAdapter(Context context, ArrayList<Prospects> prospectsArrayList, String aType) {
        this.context = context;
        this.prospectsArrayList = prospectsArrayList;
        this.copyList = new ArrayList<>();
        copyList.addAll(prospectsArrayList);
        this.type = aType;
        this.context = context;
        imageLoader = GlobalContext.getImageLoader();
        options = GlobalContext.getImageLoaderOptions();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Full form; the profile image size comes from the profile_image_size dimension, in pixels.
     */
    public ProspectListAdapter(Context context, ArrayList<Prospects> prospectsArrayList, String aType, String requestfor, IBlockClick onBlockClicked, IJalbeDorClick iJalbeDorClick, IJalbeDorClickImage iJalbeDorClickImage) {
        this.prospectsArrayList = prospectsArrayList;
        this.requestfor = requestfor;
        this.context = context;
        this.copyList = new ArrayList<Prospects>();
        copyList.addAll(prospectsArrayList);
        this.iJalbeDorClickImage = iJalbeDorClickImage;
        this.onBlockClicked = onBlockClicked;
        this.iJalbeDorClick = iJalbeDorClick;
        this.type = aType;
        imageLoader = GlobalContext.getImageLoader();
        options = GlobalContext.getImageLoaderOptions();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.profile_image_size);
    }

    @Override
    public int getCount() {
        return prospectsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return prospectsArrayList.get(position);
    }

    /**
     * Uses the position as id, so ids follow the current, possibly filtered, order rather than
     * identifying a prospect.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views recycled through convertView keep whatever visibility, selection and enabled state the
     * previous row left, so each branch must set every property the new row relies on. The chat
     * check runs after the mode branches and can override what they set.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            // Inflated with no parent, then the holder is stored as the tag so later binds of this
            // recycled view skip the id lookups.
            convertView = inflater.inflate(R.layout.item_prospect_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Prospects prospects = prospectsArrayList.get(position);

        if (type.equalsIgnoreCase("TypeProspectList")) {

            viewHolder.txtRecentUserMessageNum.setVisibility(View.GONE);

            viewHolder.llDetailsChat.setVisibility(View.GONE);
            viewHolder.llDetails.setVisibility(View.VISIBLE);
            viewHolder.imgIconChat.setVisibility(View.GONE);

            // A blocked prospect shows the block icon selected and both selection images disabled,
            // so those images ignore taps until it is unblocked.
            if (prospects.isBlocked) {
                viewHolder.imgIconBlock.setSelected(true);
                viewHolder.imgJalbeDorNot.setEnabled(false);
                viewHolder.imgJalbedor.setEnabled(false);

            } else {
                viewHolder.imgIconBlock.setSelected(false);
                viewHolder.imgJalbeDorNot.setEnabled(true);
                viewHolder.imgJalbedor.setEnabled(true);
            }

            // isLike 1 means jalbedor, 0 means jalbedor-not, and anything else means neither. This
            // writes isJalbedor and isJalbedorNot back into the model. For example, isLike 2 leaves
            // both false while neither image is selected.
            if (prospects.isLike == 0) {
                prospects.isJalbedorNot = true;
                prospects.isJalbedor = false;
                viewHolder.imgJalbedor.setSelected(false);
                viewHolder.imgJalbeDorNot.setSelected(true);
            } else if (prospects.isLike == 1) {
                prospects.isJalbedorNot = false;
                prospects.isJalbedor = true;
                viewHolder.imgJalbedor.setSelected(true);
                viewHolder.imgJalbeDorNot.setSelected(false);
            } else {
                prospects.isJalbedorNot = false;
                prospects.isJalbedor = false;
                viewHolder.imgJalbedor.setSelected(false);
                viewHolder.imgJalbeDorNot.setSelected(false);
            }

        } else if (type.equalsIgnoreCase("TypeMyUsersList")) {
            viewHolder.txtRecentUserMessageNum.setVisibility(View.GONE);
            viewHolder.imgIconChat.setVisibility(View.GONE);
            viewHolder.llDetailsChat.setVisibility(View.GONE);
            viewHolder.llDetails.setVisibility(View.VISIBLE);

            // requestfor "1" shows only a selected jalbedor-not button and "2" hides both buttons.
            // "0" shows only a selected jalbedor button, enabled unless blocked.
            if (requestfor.equalsIgnoreCase("1")) {
                viewHolder.llbtnJalbeDor.setVisibility(View.GONE);
                viewHolder.llbtnJalbedorNot.setVisibility(View.VISIBLE);
                viewHolder.imgJalbeDorNot.setSelected(true);
            } else if (requestfor.equalsIgnoreCase("2")) {
                viewHolder.llbtnJalbeDor.setVisibility(View.GONE);
                viewHolder.llbtnJalbedorNot.setVisibility(View.GONE);
                if (prospects.isBlocked) {
                    viewHolder.imgIconBlock.setSelected(true);
                }
            } else if (requestfor.equalsIgnoreCase("0")) {
                if (prospects.isBlocked) {
                    viewHolder.imgIconBlock.setSelected(true);
                    viewHolder.imgJalbedor.setEnabled(false);
                    viewHolder.imgJalbedor.setSelected(false);

                    viewHolder.imgJalbeDorNot.setEnabled(false);
                    viewHolder.imgJalbeDorNot.setSelected(false);
                } else {
                    viewHolder.imgIconBlock.setSelected(false);
                    viewHolder.imgJalbedor.setEnabled(true);

                    viewHolder.imgJalbeDorNot.setEnabled(true);

                }
                viewHolder.llbtnJalbeDor.setVisibility(View.VISIBLE);
                viewHolder.imgJalbedor.setSelected(true);
                viewHolder.llbtnJalbedorNot.setVisibility(View.GONE);
            }

        } else if (type.equalsIgnoreCase("chatUserAct")) {
            // recentChatsFrag only raises the chat flag; its views are configured in the chat
            // block after this chain.
            if (requestfor.equalsIgnoreCase("recentChatsFrag")) {
                chat = true;
            } else if (requestfor.equalsIgnoreCase("chatUsersFrag")) {
                viewHolder.llDetailsChat.setVisibility(View.GONE);
                viewHolder.llDetails.setVisibility(View.VISIBLE);
                viewHolder.txtRecentUserMessageNum.setVisibility(View.GONE);
                viewHolder.imgIconChat.setVisibility(View.VISIBLE);

                viewHolder.llbtnJalbedorNot.setVisibility(View.GONE);
                viewHolder.llbtnJalbeDor.setVisibility(View.GONE);
                viewHolder.imgIconBlock.setVisibility(View.GONE);
            }
        }

        // Chat rows show name, last message and time in llDetailsChat and hide the rating, buttons
        // and block icon. No click listeners are attached on this path, so a recycled row keeps
        // the listeners from its last non-chat bind.
        if (chat) {
            viewHolder.prospectRating.setVisibility(View.GONE);

            viewHolder.llDetailsChat.setVisibility(View.VISIBLE);
            viewHolder.llDetails.setVisibility(View.GONE);
            viewHolder.txtRecentUserMessageNum.setVisibility(View.VISIBLE);
            viewHolder.imgIconChat.setVisibility(View.GONE);

            viewHolder.llbtnJalbedorNot.setVisibility(View.GONE);
            viewHolder.llbtnJalbeDor.setVisibility(View.GONE);
            viewHolder.imgIconBlock.setVisibility(View.GONE);

            viewHolder.txtRecentUserName.setText(prospects.strDisplayName);
            viewHolder.txtRecentUserMessage.setText(prospects.strMessage);
            viewHolder.txtRecentUserTimeNDate.setText(prospects.strTimeNDate);
        } else {

            viewHolder.txtGender.setText(prospects.strGender);
            viewHolder.txtDisplayName.setText(prospects.strDisplayName);
            // Appends a unit, so a strHeight of 175 shows as 175cm.
            viewHolder.txtHeight.setText(prospects.strHeight + "cm");
            viewHolder.txtAge.setText(prospects.strAge);

            // Prefixes a space, so a count of 12 shows as " 12".
            viewHolder.txtMutualFriendsCount.setText(" " + prospects.strMutualFriends);
            viewHolder.txtCountry.setText(prospects.strCountry);

            // A null or empty rating shows 0 stars; otherwise the string is parsed, so "3.5" gives
            // 3.5 and a non-numeric value throws NumberFormatException out of getView.
            if (TextUtils.isEmpty(prospects.rating)) {
                rating = 0;
            } else {
                rating = Float.parseFloat(prospects.rating);
            }

            viewHolder.prospectRating.setRating(rating);

            // Appends the pixel size as w and h parameters; with imageSize 120 and imgProfile
            // ending in ?id=7, the URL ends ?id=7&w=120&h=120.
            final String imageUrl = prospects.imgProfile + "&w=" + imageSize + "&h=" + imageSize;

            // Fetches the loader again from GlobalContext when this one is not initialised, before
            // displayImage uses it.
            if (!imageLoader.isInited()) {
                imageLoader = GlobalContext.getImageLoader();
            }

            imageLoader.displayImage(imageUrl, viewHolder.imgProfile, options);

            // gesturePosition must be set before showImageDialog because the dialog, its pager and
            // its buttons all read it.
            viewHolder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gesturePosition = position;
                    showImageDialog();
                }
            });

            // A fresh listener per bind keeps this row's id and position. The jalbedor and jalbedor-not
            // listeners get the two images in opposite order. As a result the callback always
            // receives the other image first and the tapped image second.
            viewHolder.imgJalbedor.setOnClickListener(new ButtonClicklistner(prospects.strUserId, viewHolder.imgJalbedor, viewHolder.imgJalbeDorNot, position, type));
            viewHolder.imgJalbeDorNot.setOnClickListener(new ButtonClicklistner(prospects.strUserId, viewHolder.imgJalbeDorNot, viewHolder.imgJalbedor, position, type));
            // The block listener also receives both selection images so it can enable or disable
            // them from the model's isBlocked.
            viewHolder.imgIconBlock.setOnClickListener(new ButtonClicklistner(prospects.strUserId, viewHolder.imgJalbedor, viewHolder.imgJalbeDorNot, viewHolder.imgIconBlock, position, type));
        }

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.imgProfile)
        CircularImageView imgProfile;
        @Bind(R.id.prospectRating)
        RatingBar prospectRating;
        @Bind(R.id.txtDisplayName)
        CustomTextView txtDisplayName;
        @Bind(R.id.txtGender)
        CustomTextView txtGender;
        @Bind(R.id.txtAge)
        CustomTextView txtAge;
        @Bind(R.id.txtHeight)
        CustomTextView txtHeight;
        @Bind(R.id.txtCountry)
        CustomTextView txtCountry;
        @Bind(R.id.txtlabelMutualFriends)
        CustomTextView txtlabelMutualFriends;
        @Bind(R.id.txtMutualFriendsCount)
        CustomTextView txtMutualFriendsCount;
        @Bind(R.id.imgJalbeDorNot)
        ImageView imgJalbeDorNot;
        @Bind(R.id.imgJalbedor)
        ImageView imgJalbedor;
        @Bind(R.id.imgIconBlock)
        ImageView imgIconBlock;
        @Bind(R.id.llbtnJalbedor)
        LinearLayout llbtnJalbeDor;
        @Bind(R.id.llbtnJalbedorNot)
        LinearLayout llbtnJalbedorNot;
        @Bind(R.id.imgIconChat)
        ImageView imgIconChat;
        @Bind(R.id.txtRecentUserMessageNum)
        CustomTextView txtRecentUserMessageNum;
        @Bind(R.id.llDetailsChat)
        LinearLayout llDetailsChat;
        @Bind(R.id.llDetails)
        LinearLayout llDetails;
        @Bind(R.id.txtRecentUserName)
        CustomTextView txtRecentUserName;
        @Bind(R.id.txtRecentUserMessage)
        CustomTextView txtRecentUserMessage;
        @Bind(R.id.txtRecentUserTimeNDate)
        CustomTextView txtRecentUserTimeNDate;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Clears the shown list first, so a null copyList leaves it empty and returns null. A query
     * that is blank after trimming restores every entry; otherwise a name is kept when it contains
     * the query, both lowercased, so "an" keeps "Ana" and "Dan". The query itself is not trimmed
     * for matching, so " an" keeps only names with a space before "an".
     */
    public ArrayList<Prospects> onTextChange(String query) {
        prospectsArrayList.clear();
        if (copyList == null)
            return null;

        if (query.trim().isEmpty()) {
            prospectsArrayList.addAll(copyList);

        } else {
            for (Prospects prospect : copyList) {
                if (prospect.strDisplayName.toLowerCase(new Locale(query)).contains(query.toLowerCase(new Locale(query)))) {
                    prospectsArrayList.add(prospect);
                }
            }

        }
        notifyDataSetChanged();
        return prospectsArrayList;
    }


    /**
     * Appends to both the shown list and copyList; while a filter is active, the new items show
     * even if they don't match, until the next onTextChange.
     */
    public void addItems(ArrayList<Prospects> prospects) {
        prospectsArrayList.addAll(prospects);
        copyList.addAll(prospects);
        notifyDataSetChanged();
    }

    /**
     * Replaces only the filter source and does not notify, so the shown rows change only on the
     * next onTextChange.
     */
    public void addItemsInCopyList(ArrayList<Prospects> prospects) {
        copyList.clear();
        copyList.addAll(prospects);
    }

    /**
     * Returns the shown list itself, filtered when a query is active, not copyList.
     */
    public ArrayList<Prospects> getCompleteList() {
        return prospectsArrayList;
    }


    /**
     * Builds a full-screen dialog for the prospect at gesturePosition. The view fields are
     * assigned before setUpViewPager reads them, and the dialog is shown last. For TypeMyUsersList
     * with requestfor 2, both images are disabled and deselected and no button listeners are set.
     */
    private void showImageDialog() {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.imge_overlay);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

        // Copies the window's attributes and widens them to MATCH_PARENT in both directions so the
        // overlay fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);
        imgViewPager = (ViewPager) dialog.findViewById(R.id.profileImagePager);
        circlePageIndicator = (CirclePageIndicator) dialog.findViewById(R.id.imagePagerIndicator);
        final LinearLayout llJalbeDor = (LinearLayout) dialog.findViewById(R.id.llbtnJalbedor);
        final LinearLayout llJalbeDorNot = (LinearLayout) dialog.findViewById(R.id.llbtnJalbedorNot);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        imgJalbeDor = (ImageView) dialog.findViewById(R.id.imgJalbeDor);
        imgJalbeDorNot = (ImageView) dialog.findViewById(R.id.imgJalbeDorNot);

        // Touches on the pager go to gestureDetector, and the event counts as handled only when
        // the detector returns true.
        imgViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });

        // Same isLike mapping as the rows: 0 selects jalbedor-not, 1 selects jalbedor, and
        // anything else selects neither.
        if (prospectsArrayList.get(gesturePosition).isLike == 0) {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(true);
        } else if (prospectsArrayList.get(gesturePosition).isLike == 1) {
            imgJalbeDor.setSelected(true);
            imgJalbeDorNot.setSelected(false);
        } else {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(false);
        }

        if (type.equalsIgnoreCase("TypeMyUsersList") && requestfor.equalsIgnoreCase("2")) {

            imgJalbeDor.setEnabled(false);
            imgJalbeDor.setSelected(false);

            imgJalbeDorNot.setEnabled(false);
            imgJalbeDorNot.setSelected(false);

        } else {

            // Acts only when jalbedor is not already selected, and the model flags always change.
            // With an IJalbeDorClickImage, isLike becomes 1, the callback gets true with the
            // position, and the images swap selection. Without one, the layout is disabled and
            // isLike stays as it was.
            llJalbeDor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!imgJalbeDor.isSelected()) {
                        prospectsArrayList.get(gesturePosition).isJalbedor = true;
                        prospectsArrayList.get(gesturePosition).isJalbedorNot = false;
                        if (iJalbeDorClickImage != null) {
                            prospectsArrayList.get(gesturePosition).isLike = 1;
                            iJalbeDorClickImage.onButtonJalbeDorClick(prospectsArrayList.get(gesturePosition).strUserId, true, gesturePosition);
                            imgJalbeDor.setSelected(true);
                            imgJalbeDorNot.setSelected(false);
                        } else
                            llJalbeDor.setEnabled(false);
                    }

                    // For TypeMyUsersList the dialog closes after any tap, whether or not anything
                    // changed.
                    if (type.equalsIgnoreCase("TypeMyUsersList")) {
                        dialog.dismiss();
                    }
                }
            });

            // Mirrors the jalbedor button: isLike becomes 0 and the callback gets false.
            llJalbeDorNot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!imgJalbeDorNot.isSelected()) {
                        prospectsArrayList.get(gesturePosition).isJalbedor = false;
                        prospectsArrayList.get(gesturePosition).isJalbedorNot = true;
                        if (iJalbeDorClickImage != null) {
                            prospectsArrayList.get(gesturePosition).isLike = 0;
                            iJalbeDorClickImage.onButtonJalbeDorClick(prospectsArrayList.get(gesturePosition).strUserId, false, gesturePosition);
                            imgJalbeDor.setSelected(false);
                            imgJalbeDorNot.setSelected(true);
                        } else {
                            llJalbeDorNot.setEnabled(false);
                        }
                    }

                    if (type.equalsIgnoreCase("TypeMyUsersList")) {
                        dialog.dismiss();
                    }

                }
            });

        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        setUpViewPager();

        dialog.show();

    }


    /**
     * One class serves all three row images; onClick picks the action from the tapped view's id,
     * so each instance must be attached to a view whose id matches one of its cases.
     */
    public class ButtonClicklistner implements View.OnClickListener {

        String prospectsId, type;
        int position;
        ImageView imgWdeme, imgWdemeNot, imgIconBlock;
        boolean blocked;

        /**
         * Block form, which also keeps the block icon to hand back to IBlockClick.
         */
        public ButtonClicklistner(String strUserId, ImageView imgJalbedor, ImageView imgJalbeDorNot, ImageView imgIconBlock, int position, String type) {
            this.prospectsId = strUserId;
            this.position = position;
            this.type = type;
            this.imgWdeme = imgJalbedor;
            this.imgWdemeNot = imgJalbeDorNot;
            this.imgIconBlock = imgIconBlock;

        }

        public ButtonClicklistner(String strUserId, ImageView imgJalbedor, ImageView imgJalbeDorNot, int position, String type) {
            this.prospectsId = strUserId;
            this.position = position;
            this.type = type;
            this.imgWdeme = imgJalbedor;
            this.imgWdemeNot = imgJalbeDorNot;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imgJalbedor:
                    // Passes the current isLike; the last argument is true for jalbedor and false for
                    // jalbedor-not.
                    if (iJalbeDorClick != null)
                        iJalbeDorClick.onButtonJalbeDorClick(prospectsId, prospectsArrayList.get(position).isLike, imgWdemeNot, imgWdeme, position, true);
                    break;
                // Same arguments as the jalbedor case, except that the final flag is false.
                case R.id.imgJalbeDorNot:
                    if (iJalbeDorClick != null) {
                        iJalbeDorClick.onButtonJalbeDorClick(prospectsId, prospectsArrayList.get(position).isLike, imgWdemeNot, imgWdeme, position, false);
                    }
                    break;
                // Enables or disables both images from the model's current isBlocked, then passes
                // that same value, read before the callback runs, along with the block icon and
                // position.
                case R.id.imgIconBlock:
                    if (onBlockClicked != null) {
                        if (prospectsArrayList.get(position).isBlocked) {
                            blocked = true;
                            imgWdeme.setEnabled(false);
                            imgWdemeNot.setEnabled(false);
                        } else {
                            blocked = false;
                            imgWdeme.setEnabled(true);
                            imgWdemeNot.setEnabled(true);
                        }

                        onBlockClicked.onButtonBlockClick(prospectsId, blocked, imgIconBlock, position);
                    }
                    break;
            }

        }
    }


    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true makes onTouch report the down event as handled, so the pager keeps
         * delivering this gesture's events and onFling can fire.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * With a 1920 px screen the minimum is 384: a fling from y 1500 to y 1000 travels 500 and,
         * at a vertical speed of 800, moves on, while a downward fling gives a negative difference
         * and is ignored. Always returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An upward swipe moves the dialog on to the next prospect
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // Stops at the last prospect: with 5 rows, position 4 does not advance.
                if (gesturePosition + 1 < getCount()) {
                    gesturePosition++;
                    setUpViewPager();
                }
            }
            return false;

        }
    }

    /**
     * Rebuilds the pager for the prospect at gesturePosition with a new ViewPagerAdapter, jumps to
     * its first image, reattaches the indicator and resyncs both selection images from isLike,
     * which is why a fling also updates the buttons. Needs the fields that showImageDialog sets.
     */
    private void setUpViewPager() {
        adapter = new ViewPagerAdapter(context, prospectsArrayList.get(gesturePosition).strImagesArray, true);
        imgViewPager.setAdapter(adapter);
        imgViewPager.setCurrentItem(0);
        circlePageIndicator.setViewPager(imgViewPager);
        if (prospectsArrayList.get(gesturePosition).isLike == 1) {
            imgJalbeDor.setSelected(true);
            imgJalbeDorNot.setSelected(false);
        } else if (prospectsArrayList.get(gesturePosition).isLike == 0) {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(true);
        } else {
            imgJalbeDor.setSelected(false);
            imgJalbeDorNot.setSelected(false);
        }
    }

}

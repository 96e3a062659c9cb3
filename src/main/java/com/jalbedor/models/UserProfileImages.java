package com.jalbedor.models;

import java.io.Serializable;

/**********************************************************
 * POJO class to include profile image of the user
 ***********************************************************/

public class UserProfileImages implements Serializable {

    public String userImageId, imageName;

    /**
     * The second argument, mImageUrl, is stored in imageName.
     */
    public UserProfileImages(String mUserImageId, String mImageUrl) {
        this.userImageId = mUserImageId;
        this.imageName = mImageUrl;
    }
}

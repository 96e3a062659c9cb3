package com.jalbedor.models;

import java.io.Serializable;

/**********************************************************
 * Chat module, POJO class for reference from different classes
 ***********************************************************/

public class MyChats implements Serializable{

    /**
     * Plain holder with no constructor. Every field starts null and userRating starts at 0. Counts
     * and times are kept as strings.
     */
    public  String strUserName;
    public  String strUserGender;
    public  String strUsersAge;
    public  float userRating; //rating for the user
    public  String strUserHeight;
    public  String strUserCountry;
    public String strUserMutualFriensNum;   //number of mutual friends
    public String strUserMessage;
    public String strUserDp;  //image of display picture , as extracted in string
    public String strUserMessageNum;   //the count of new messages from this sender
    public String strUserMessageTime;  //the time of the last message
}

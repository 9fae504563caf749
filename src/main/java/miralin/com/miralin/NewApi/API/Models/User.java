/*
 * Groups the fields of one user account; every field is private, and the class declares no
 * constructor, accessors or parsing of its own.
 */
package miralin.com.miralin.NewApi.API.Models;

public class User {

    private int id;
    private String userName;
    private boolean active;
    private boolean resetPassword;
    private int resetPasswordDelay;
    private int accountId;
    private int branchRootId;
    private String role;
    private Contact_Item contactItem;
    private boolean suspended;
    private String suspensionReason;
    private String rfidCard;

}

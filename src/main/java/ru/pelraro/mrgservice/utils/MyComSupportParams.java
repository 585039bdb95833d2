/*
 * Holds texts, class names, themes, error strings and a fullscreen flag for a support screen, and
 * carries them between Android components as a Parcelable. Callers build an instance with the
 * no-argument constructor and fill it through the setters. writeToParcel flattens the fields, and
 * CREATOR rebuilds a copy through the private Parcel constructor. Parcel stores no field names, so
 * the read order there must match the write order exactly: adding a field to one list but not the
 * other shifts every later value.
 */
package ru.pelraro.mrgservice.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class MyComSupportParams implements Parcelable {
    /**
     * These defaults apply only to objects made with the public constructor; an instance rebuilt
     * from a Parcel takes whatever was written, including null if a setter stored null.
     */
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";
    private static final String ERROR_TITLE_DEFAULT = "Connection error";
    private static final String ERROR_BUTTON_DEFAULT = "OK";

    private String secret;
    private String requestRationalDialogText;
    private String requestRationalDialogHeader;
    private String requestSettingsDialogText;
    private String requestSettingsDialogHeader;
    private String requestSettingsPositiveButton;
    private String requestSettingsNegativeButton;
    private String requestSettingsToastMessage;
    private String requestRationalActivityClassName;
    private String requestSettingClassName;
    private String category;
    private String text;
    private String extraParam;
    /**
     * Theme ints stay 0 when never set and pass through the parcel unchanged.
     */
    private int requestRationalDialogTheme;
    private int requestSettingsDialogTheme;
    /**
     * These start from the constants, so the error dialog strings are non-null until a setter
     * replaces them.
     */
    private String errorMessage = ERROR_MESSAGE_DEFAULT;
    private String errorTitle = ERROR_TITLE_DEFAULT;
    private String errorButton = ERROR_BUTTON_DEFAULT;
    /**
     * Stored in the parcel as a single byte; see writeToParcel.
     */
    private boolean fullscreen;

    /**
     * Leaves every String without a default as null and both theme ints as 0; fields are then
     * filled through the setters.
     */
    public MyComSupportParams() {}

    public String getCategory() {
        return category;
    }

    public String getErrorButton() {
        return errorButton;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public String getRequestRationalActivityClassName() {
        return requestRationalActivityClassName;
    }

    public String getRequestRationalDialogHeader() {
        return requestRationalDialogHeader;
    }

    public String getRequestRationalDialogText() {
        return requestRationalDialogText;
    }

    public int getRequestRationalDialogTheme() {
        return requestRationalDialogTheme;
    }

    public String getRequestSettingClassName() {
        return requestSettingClassName;
    }

    public String getRequestSettingsDialogHeader() {
        return requestSettingsDialogHeader;
    }

    public String getRequestSettingsDialogText() {
        return requestSettingsDialogText;
    }

    public int getRequestSettingsDialogTheme() {
        return requestSettingsDialogTheme;
    }

    public String getRequestSettingsNegativeButton() {
        return requestSettingsNegativeButton;
    }

    public String getRequestSettingsPositiveButton() {
        return requestSettingsPositiveButton;
    }

    public String getRequestSettingsToastMessage() {
        return requestSettingsToastMessage;
    }

    public String getSecret() {
        return secret;
    }

    public String getText() {
        return text;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Setters store the value as given with no null or empty check, so whatever is passed here is
     * exactly what gets parcelled.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Passing null here replaces the default button text, and reading the object back from a
     * parcel does not restore the default.
     */
    public void setErrorButton(String errorButton) {
        this.errorButton = errorButton;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setRequestRationalActivityClassName(String requestRationalActivityClassName) {
        this.requestRationalActivityClassName = requestRationalActivityClassName;
    }

    public void setRequestRationalDialogHeader(String requestRationalDialogHeader) {
        this.requestRationalDialogHeader = requestRationalDialogHeader;
    }

    public void setRequestRationalDialogText(String requestRationalDialogText) {
        this.requestRationalDialogText = requestRationalDialogText;
    }

    public void setRequestRationalDialogTheme(int requestRationalDialogTheme) {
        this.requestRationalDialogTheme = requestRationalDialogTheme;
    }

    public void setRequestSettingClassName(String requestSettingClassName) {
        this.requestSettingClassName = requestSettingClassName;
    }

    public void setRequestSettingsDialogHeader(String requestSettingsDialogHeader) {
        this.requestSettingsDialogHeader = requestSettingsDialogHeader;
    }

    public void setRequestSettingsDialogText(String requestSettingsDialogText) {
        this.requestSettingsDialogText = requestSettingsDialogText;
    }

    public void setRequestSettingsDialogTheme(int requestSettingsDialogTheme) {
        this.requestSettingsDialogTheme = requestSettingsDialogTheme;
    }

    public void setRequestSettingsNegativeButton(String requestSettingsNegativeButton) {
        this.requestSettingsNegativeButton = requestSettingsNegativeButton;
    }

    public void setRequestSettingsPositiveButton(String requestSettingsPositiveButton) {
        this.requestSettingsPositiveButton = requestSettingsPositiveButton;
    }

    public void setRequestSettingsToastMessage(String requestSettingsToastMessage) {
        this.requestSettingsToastMessage = requestSettingsToastMessage;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setText(String text) {
        this.text = text;
    }

    // region Parcelable
    // -----------------
    private MyComSupportParams(Parcel in) {
        // Reads mirror writeToParcel one to one: ten strings, the two theme ints, three error
        // strings, category, text, extraParam, then the fullscreen byte.
        secret = in.readString();
        requestRationalDialogText = in.readString();
        requestRationalDialogHeader = in.readString();
        requestSettingsDialogText = in.readString();
        requestSettingsDialogHeader = in.readString();
        requestSettingsPositiveButton = in.readString();
        requestSettingsNegativeButton = in.readString();
        requestSettingsToastMessage = in.readString();
        requestRationalActivityClassName = in.readString();
        requestSettingClassName = in.readString();
        // The two ints sit between the class names and the error strings; moving them on only one
        // side would make the next readString consume int data.
        requestRationalDialogTheme = in.readInt();
        requestSettingsDialogTheme = in.readInt();
        errorMessage = in.readString();
        errorTitle = in.readString();
        errorButton = in.readString();
        // category, text and extraParam come last among the strings even though they are declared
        // earlier, so parcel order follows this list, not the field declarations.
        category = in.readString();
        text = in.readString();
        extraParam = in.readString();
        // Any byte other than 1 reads as false; writeToParcel only ever writes 1 or 0.
        fullscreen = in.readByte() == 1;
    }

    /**
     * The Parcelable contract requires this field: Android looks it up by the name CREATOR to
     * rebuild instances, so it must stay public static final under that name.
     */
    public static final Creator<MyComSupportParams> CREATOR = new Creator<MyComSupportParams>() {
        @Override
        public MyComSupportParams createFromParcel(Parcel in) {
            return new MyComSupportParams(in);
        }

        @Override
        public MyComSupportParams[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, used when the
            // framework reads typed arrays of this class.
            return new MyComSupportParams[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the schema for the private constructor above, and every change here
        // must be mirrored there in the same position.
        dest.writeString(secret);
        dest.writeString(requestRationalDialogText);
        dest.writeString(requestRationalDialogHeader);
        dest.writeString(requestSettingsDialogText);
        dest.writeString(requestSettingsDialogHeader);
        dest.writeString(requestSettingsPositiveButton);
        dest.writeString(requestSettingsNegativeButton);
        dest.writeString(requestSettingsToastMessage);
        dest.writeString(requestRationalActivityClassName);
        dest.writeString(requestSettingClassName);
        // Themes go through writeInt and come back through readInt, so any int value round-trips
        // unchanged.
        dest.writeInt(requestRationalDialogTheme);
        dest.writeInt(requestSettingsDialogTheme);
        dest.writeString(errorMessage);
        dest.writeString(errorTitle);
        dest.writeString(errorButton);
        dest.writeString(category);
        dest.writeString(text);
        dest.writeString(extraParam);
        // The boolean is encoded as byte 1 for true and 0 for false and read back with
        // in.readByte().
        dest.writeByte((byte)(fullscreen ? 1 : 0));
    }
    // -----------------
    // endregion
}

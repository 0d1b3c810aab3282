/*
 * Holds one app theme's appearance settings as immutable values read from a JSON object, plus a
 * grid header bitmap that is loaded lazily. ThemeBuilder.fromJson reads each key into a builder
 * field, and build() passes all of them by position into the constructor. The resulting object is
 * compared and hashed only by mobileAppThemeId. Because the class implements Serializable, every
 * non-transient field travels with it, including the cached toString text and the bitmap wrapper.
 * getGridTopBitmap fetches the image on its first call and reuses it afterwards.
 */
package app.radio.model;

import android.graphics.Bitmap;

import com.telvenia.radioxdevel.utils.BitmapDataObject;

import java.io.Serializable;

import app.integrations.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All settings are final; only the two caches, cachedString and gridTopBitmap, are filled later,
 * on first use, so the configuration cannot change after build().
 */
public final class RadioTheme implements Serializable {

    private static final String TAG = RadioTheme.class.getSimpleName();

    /**
     * Text built by the first toString call and returned by every later call; every value it
     * prints is final, so the cached text always matches the fields.
     */
    private String cachedString;

    /**
     * Color, style and image values are kept as the raw strings read from JSON. A missing key
     * becomes "" through optString, and nothing here parses or validates their format.
     */
    public final String segmentedControlColor;
    public final String segmentedControlTextColor;
    public final String settingsTintColor;
    public final String companyLogoStyle;
    /**
     * When filled by fromJson, a missing LayoutType key yields 0 through optInt, so the boxed
     * value is null only when a caller sets it to null directly.
     */
    public final Integer layoutType;
    public final String playerBackgroundStyle;
    public final Integer logoAnimationLoop;
    public final Integer infoWithLogo;
    public final String socialMonoColor;
    /**
     * Image address read by getGridTopBitmap, which treats null and the text "null" as no image.
     */
    public final String gridTopImage;
    /**
     * fromJson falls back to 3 when the GridItemsForRow key is absent.
     */
    public final Integer gridItemsForRow;
    /**
     * Primitive flag produced by setGridItemsLabel from a JSON integer; with fromJson a missing
     * GridItemsLabel key yields true, because the default there is 1.
     */
    public final boolean gridItemsLabel;
    /**
     * Identity of the theme: equals and hashCode read only this value, so it must be non-null for
     * either to work. Two themes with the same id compare equal even if every color differs.
     */
    public final String mobileAppThemeId;
    public final String notes;
    public final String backgroundColor;
    public final String backgroundImage;
    public final String homeTextViewColor;
    public final String navigationButtonColor;
    public final String navigationBackgroundColor;
    public final String navigationImage;
    public final String headerTextColor;
    public final String headerBackgroundColor;
    public final String listViewTextColor1;
    public final String listViewTextColor2;
    public final String listViewTextColor3;
    public final String listViewDividerColor;

    public final String socialBarBackgroundColor;

    public final String bottomBarBackgroundColor;
    public final String bottomBarTintColor;

    public final String playerTintColor;
    public final String playerBackgroundColor;
    public final String meterColor;
    public final String meterBackgroundColor;

    public final String statusBarStyle;

    /**
     * Lazily filled by getGridTopBitmap and held as a BitmapDataObject, not as a Bitmap field.
     * android.graphics.Bitmap does not implement Serializable, so a plain non-transient Bitmap
     * field would make serializing the theme throw NotSerializableException.
     */
    private BitmapDataObject gridTopBitmap;

    /**
     * Arguments are positional and their order differs from the field declarations; build() must
     * pass values in exactly this sequence. Most are Strings, so swapping two would still compile
     * and would mix colors. Adding a setting means updating the field, this signature, the builder
     * field, its setter, fromJson and build() together.
     */
    public RadioTheme(String mobileAppThemeId, String notes, String backgroundColor, String backgroundImage, String homeTextViewColor, String navigationButtonColor, String navigationBackgroundColor, String navigationImage, String headerTextColor, String headerBackgroundColor, String listViewTextColor1, String listViewTextColor2, String listViewTextColor3, String listViewDividerColor, String socialBarBackgroundColor, String bottomBarBackgroundColor, String bottomBarTintColor, String playerTintColor, String playerBackgroundColor, String meterColor, String meterBackgroundColor, String statusBarStyle, String segmentedControlColor, String segmentedControlTextColor, String settingsTintColor, String companyLogoStyle, Integer layoutType, String playerBackgroundStyle, Integer logoAnimationLoop, Integer infoWithLogo, String socialMonoColor, String gridTopImage, Integer gridItemsForRow, boolean gridItemsLabel) {
        this.mobileAppThemeId = mobileAppThemeId;
        this.notes = notes;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
        this.homeTextViewColor = homeTextViewColor;
        this.navigationButtonColor = navigationButtonColor;
        this.navigationBackgroundColor = navigationBackgroundColor;
        this.navigationImage = navigationImage;
        this.headerTextColor = headerTextColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.listViewTextColor1 = listViewTextColor1;
        this.listViewTextColor2 = listViewTextColor2;
        this.listViewTextColor3 = listViewTextColor3;
        this.listViewDividerColor = listViewDividerColor;

        this.socialBarBackgroundColor = socialBarBackgroundColor;
        this.bottomBarBackgroundColor = bottomBarBackgroundColor;
        this.bottomBarTintColor = bottomBarTintColor;

        this.playerTintColor = playerTintColor;
        this.playerBackgroundColor = playerBackgroundColor;
        this.meterColor = meterColor;
        this.meterBackgroundColor = meterBackgroundColor;

        this.statusBarStyle = statusBarStyle;

        this.segmentedControlColor = segmentedControlColor;
        this.segmentedControlTextColor = segmentedControlTextColor;
        this.settingsTintColor = settingsTintColor;
        this.companyLogoStyle = companyLogoStyle;
        this.layoutType = layoutType;
        this.playerBackgroundStyle = playerBackgroundStyle;
        this.logoAnimationLoop = logoAnimationLoop;
        this.infoWithLogo = infoWithLogo;
        this.socialMonoColor = socialMonoColor;

        this.gridTopImage = gridTopImage;
        this.gridItemsForRow = gridItemsForRow;
        this.gridItemsLabel = gridItemsLabel;
    }

    /**
     * Mutable collector for theme values. Each setter stores one value and returns the same
     * builder so calls chain. build() copies the current values into a new immutable RadioTheme,
     * so one builder can produce several themes.
     */
    public static class ThemeBuilder {
        /**
         * Builder-side copies of every theme setting; unlike the theme's fields, these stay
         * mutable until build() takes a snapshot of them.
         */
        private String mobileAppThemeId;
        private String notes;
        private String backgroundColor;
        private String backgroundImage;
        private String homeTextViewColor;
        private String navigationButtonColor;
        private String navigationBackgroundColor;
        private String navigationImage;
        private String headerTextColor;
        private String headerBackgroundColor;
        private String listViewTextColor1;
        private String listViewTextColor2;
        private String listViewTextColor3;
        private String listViewDividerColor;

        private String socialBarBackgroundColor;

        //tab bottom
        private String bottomBarBackgroundColor;
        private String bottomBarTintColor;

        private String playerTintColor;
        private String playerBackgroundColor;
        private String meterColor;
        private String meterBackgroundColor;

        private String statusBarStyle;

        private String segmentedControlColor;
        private String segmentedControlTextColor;
        private String settingsTintColor;
        private String companyLogoStyle;
        private Integer layoutType;
        private String playerBackgroundStyle;
        private Integer logoAnimationLoop;
        private Integer infoWithLogo;
        private String socialMonoColor;
        private String gridTopImage;
        private Integer gridItemsForRow;
        /**
         * Primitive, so a builder that never calls setGridItemsLabel builds a theme with false,
         * whereas fromJson yields true when the key is missing.
         */
        private boolean gridItemsLabel;

        /**
         * Package-private, so outside code starts a builder through create or fromJson. The id is
         * fixed here because there is no setter for it.
         */
        ThemeBuilder(String mobileAppThemeId) {
            this.mobileAppThemeId = mobileAppThemeId;
        }

        /**
         * Static factory used by fromJson; the id passed here becomes the equality key of every
         * theme built from this builder.
         */
        public static ThemeBuilder create(String mobileAppThemeId) {
            return new ThemeBuilder(mobileAppThemeId);
        }

        /**
         * Reads a theme JSON object into a builder. MobileAppThemeId is required: getString throws
         * JSONException when it is missing, so the whole parse fails. Every other key is optional:
         * optString gives "" and optInt gives 0 when a key is absent, except GridItemsForRow (3)
         * and GridItemsLabel (1, which becomes true). A JSON null read by optString arrives as the
         * text "null". For example, {"MobileAppThemeId":"7"} gives id "7", empty color strings,
         * layoutType 0, three grid items per row and gridItemsLabel true.
         */
        public static ThemeBuilder fromJson(JSONObject j) throws JSONException {
            return create(j.getString("MobileAppThemeId"))
                    .setNotes(j.optString("Notes"))
                    .setBackgroundColor(j.optString("BackgroundColor"))
                    .setBackgroundImage(j.optString("BackgroundImage"))
                    .setHomeTextViewColor(j.optString("HomeTextViewColor"))
                    .setNavigationButtonColor(j.optString("NavigationButtonColor"))
                    .setNavigationBackgroundColor(j.optString("NavigationBackgroundColor"))
                    .setNavigationImage(j.optString("NavigationImage"))
                    .setHeaderTextColor(j.optString("HeaderTextColor"))
                    .setHeaderBackgroundColor(j.optString("HeaderBackgroundColor"))
                    .setListViewTextColor1(j.optString("ListViewTextColor1"))
                    .setListViewTextColor2(j.optString("ListViewTextColor2"))
                    .setListViewTextColor3(j.optString("ListViewTextColor3"))
                    .setListViewDividerColor(j.optString("ListViewDividerColor"))

                    .setSocialBarBackgroundColor(j.optString("SocialBarBackgroundColor"))

                    .setBottomBarBackgroundColor(j.optString("BottomBarBackgroundColor"))
                    .setBottomBarTintColor(j.optString("BottomBarTintColor"))

                    .setPlayerTintColor(j.optString("PlayerTintColor"))
                    .setPlayerBackgroundColor(j.optString("PlayerBackgroundColor"))
                    .setMeterColor(j.optString("MeterColor"))
                    .setMeterBackgroundColor(j.optString("MeterBackgroundColor"))
                    .setStatusBarStyle(j.optString("StatusBarStyle"))

                    .setSegmentedControlColor(j.optString("SegmentedControlColor"))
                    .setSegmentedControlTextColor(j.optString("SegmentedControlTextColor"))
                    .setSettingsTintColor(j.optString("SettingsTintColor"))
                    .setCompanyLogoStyle(j.optString("CompanyLogoStyle"))
                    .setLayoutType(j.optInt("LayoutType"))
                    .setPlayerBackgroundStyle(j.optString("PlayerBackgroundStyle"))
                    .setLogoAnimationLoop(j.optInt("LogoAnimationLoop"))
                    .setInfoWithLogo(j.optInt("InfoWithLogo"))
                    .setSocialMonoColor(j.optString("SocialMonoColor"))
                    .setGridTopImage(j.optString("GridTopImage"))
                    .setGridItemsForRow(j.optInt("GridItemsForRow", 3))
                    .setGridItemsLabel(j.optInt("GridItemsLabel", 1))
                    ;

        }


        /**
         * Returns a new RadioTheme on each call from the builder's current values. It does not
         * reset the builder and runs no checks, so a builder obtained from create alone yields a
         * theme whose unset strings are null.
         */
        public RadioTheme build() {
            return new RadioTheme(
                    mobileAppThemeId,
                    notes,
                    backgroundColor,
                    backgroundImage,
                    homeTextViewColor,
                    navigationButtonColor,
                    navigationBackgroundColor,
                    navigationImage,
                    headerTextColor,
                    headerBackgroundColor,
                    listViewTextColor1,
                    listViewTextColor2,
                    listViewTextColor3,
                    listViewDividerColor,
                    socialBarBackgroundColor,
                    bottomBarBackgroundColor,
                    bottomBarTintColor,
                    playerTintColor,
                    playerBackgroundColor,
                    meterColor,
                    meterBackgroundColor,
                    statusBarStyle,
                    segmentedControlColor,
                    segmentedControlTextColor,
                    settingsTintColor,
                    companyLogoStyle,
                    layoutType,
                    playerBackgroundStyle,
                    logoAnimationLoop,
                    infoWithLogo,
                    socialMonoColor,
                    gridTopImage,
                    gridItemsForRow,
                    gridItemsLabel
            );
        }

        /**
         * This setter and the plain ones after it only assign and return this for chaining; they
         * accept null and do no trimming or validation.
         */
        public ThemeBuilder setNotes(String value) {
            notes = value;
            return this;
        }

        public ThemeBuilder setBackgroundColor(String value) {
            this.backgroundColor = value;
            return this;
        }

        public ThemeBuilder setBackgroundImage(String value) {
            this.backgroundImage = value;
            return this;
        }

        public ThemeBuilder setHomeTextViewColor(String value) {
            this.homeTextViewColor = value;
            return this;
        }

        public ThemeBuilder setNavigationButtonColor(String value) {
            this.navigationButtonColor = value;
            return this;
        }

        public ThemeBuilder setNavigationBackgroundColor(String value) {
            this.navigationBackgroundColor = value;
            return this;
        }

        public ThemeBuilder setNavigationImage(String value) {
            this.navigationImage = value;
            return this;
        }

        public ThemeBuilder setHeaderTextColor(String value) {
            this.headerTextColor = value;
            return this;
        }

        public ThemeBuilder setHeaderBackgroundColor(String value) {
            this.headerBackgroundColor = value;
            return this;
        }

        public ThemeBuilder setListViewTextColor1(String value) {
            this.listViewTextColor1 = value;
            return this;
        }

        public ThemeBuilder setListViewTextColor2(String value) {
            this.listViewTextColor2 = value;
            return this;
        }

        public ThemeBuilder setListViewTextColor3(String value) {
            this.listViewTextColor3 = value;
            return this;
        }

        public ThemeBuilder setListViewDividerColor(String value) {
            this.listViewDividerColor = value;
            return this;
        }

        public ThemeBuilder setSocialBarBackgroundColor(String value) {
            this.socialBarBackgroundColor = value;
            return this;
        }

        public ThemeBuilder setBottomBarBackgroundColor(String value) {
            this.bottomBarBackgroundColor = value;
            return this;
        }

        public ThemeBuilder setBottomBarTintColor(String value) {
            this.bottomBarTintColor = value;
            return this;
        }

        public ThemeBuilder setPlayerTintColor(String value) {
            this.playerTintColor = value;
            return this;
        }

        public ThemeBuilder setPlayerBackgroundColor(String value) {
            this.playerBackgroundColor = value;
            return this;
        }

        public ThemeBuilder setMeterColor(String value) {
            this.meterColor = value;
            return this;
        }

        public ThemeBuilder setMeterBackgroundColor(String value) {
            this.meterBackgroundColor = value;
            return this;
        }

        public ThemeBuilder setStatusBarStyle(String statusBarStyle) {
            this.statusBarStyle = statusBarStyle;
            return this;
        }

        public ThemeBuilder setSegmentedControlColor(String segmentedControlColor) {
            this.segmentedControlColor = segmentedControlColor;
            return this;
        }

        public ThemeBuilder setSegmentedControlTextColor(String segmentedControlTextColor) {
            this.segmentedControlTextColor = segmentedControlTextColor;
            return this;
        }

        public ThemeBuilder setSettingsTintColor(String settingsTintColor) {
            this.settingsTintColor = settingsTintColor;
            return this;
        }

        public ThemeBuilder setCompanyLogoStyle(String companyLogoStyle) {
            this.companyLogoStyle = companyLogoStyle;
            return this;
        }

        /**
         * Takes a boxed Integer, so null is accepted and passes through to the theme's layoutType.
         */
        public ThemeBuilder setLayoutType(Integer layoutType) {
            this.layoutType = layoutType;
            return this;
        }

        public ThemeBuilder setPlayerBackgroundStyle(String playerBackgroundStyle) {
            this.playerBackgroundStyle = playerBackgroundStyle;
            return this;
        }

        public ThemeBuilder setLogoAnimationLoop(Integer logoAnimationLoop) {
            this.logoAnimationLoop = logoAnimationLoop;
            return this;
        }

        public ThemeBuilder setInfoWithLogo(Integer infoWithLogo) {
            this.infoWithLogo = infoWithLogo;
            return this;
        }

        public ThemeBuilder setSocialMonoColor(String socialMonoColor) {
            this.socialMonoColor = socialMonoColor;
            return this;
        }

        public ThemeBuilder setGridTopImage(String gridTopImage) {
            this.gridTopImage = gridTopImage;
            return this;
        }

        public ThemeBuilder setGridItemsForRow(Integer gridItemsForRow) {
            this.gridItemsForRow = gridItemsForRow;
            return this;
        }

        /**
         * Converts the integer flag to a boolean: 0 gives false, and any other value (1, 2, -1)
         * gives true. The parameter is unboxed for the comparison, so null throws
         * NullPointerException; fromJson always passes an optInt result, which cannot be null.
         */
        public ThemeBuilder setGridItemsLabel(Integer gridItemsLabel) {
            this.gridItemsLabel = gridItemsLabel == 0 ? false : true;
            return this;
        }
    }

    /**
     * Builds the description once, stores it in cachedString, and returns that same String
     * instance on later calls. The text lists the id, colors, styles and layout integers, but not
     * gridTopImage, gridItemsForRow, gridItemsLabel or the bitmap.
     */
    @Override
    public String toString() {
        if (cachedString == null) {
            // Integer values print inside quotes, for example layoutType='2', and null values
            // print as the text null.
            cachedString = "RadioTheme{" +
                    "mobileAppThemeId='" + mobileAppThemeId + '\'' +
                    ", notes='" + notes + '\'' +
                    ", backgroundColor='" + backgroundColor + '\'' +
                    ", backgroundImage='" + backgroundImage + '\'' +
                    ", homeTextViewColor='" + homeTextViewColor + '\'' +
                    ", navigationButtonColor='" + navigationButtonColor + '\'' +
                    ", navigationBackgroundColor='" + navigationBackgroundColor + '\'' +
                    ", navigationImage='" + navigationImage + '\'' +
                    ", headerTextColor='" + headerTextColor + '\'' +
                    ", headerBackgroundColor='" + headerBackgroundColor + '\'' +
                    ", listViewTextColor1='" + listViewTextColor1 + '\'' +
                    ", listViewTextColor2='" + listViewTextColor2 + '\'' +
                    ", listViewTextColor3='" + listViewTextColor3 + '\'' +
                    ", listViewDividerColor='" + listViewDividerColor + '\'' +
                    ", socialBarBackgroundColor='" + socialBarBackgroundColor + '\'' +
                    ", bottomBarBackgroundColor='" + bottomBarBackgroundColor + '\'' +
                    ", bottomBarTintColor='" + bottomBarTintColor + '\'' +
                    ", playerTintColor='" + playerTintColor + '\'' +
                    ", playerBackgroundColor='" + playerBackgroundColor + '\'' +
                    ", meterColor='" + meterColor + '\'' +
                    ", meterBackgroundColor='" + meterBackgroundColor + '\'' +
                    ", statusBarStyle='" + statusBarStyle + '\'' +
                    ", segmentedControlColor='" + segmentedControlColor + '\'' +
                    ", segmentedControlTextColor='" + segmentedControlTextColor + '\'' +
                    ", settingsTintColor='" + settingsTintColor + '\'' +
                    ", companyLogoStyle='" + companyLogoStyle + '\'' +
                    ", layoutType='" + layoutType + '\'' +
                    ", playerBackgroundStyle='" + playerBackgroundStyle + '\'' +
                    ", logoAnimationLoop='" + logoAnimationLoop + '\'' +
                    ", infoWithLogo='" + infoWithLogo + '\'' +
                    ", socialMonoColor='" + socialMonoColor + '\'' +
                    '}';
        }

        return cachedString;
    }

    /**
     * Returns the grid header image. On the first call it loads the image through
     * AppUtils.getBitmapFromUrl on the calling thread, then keeps the wrapper in gridTopBitmap for
     * later calls. When gridTopImage is null or the text "null", nothing is fetched, the field
     * stays null and the method returns null; later calls repeat the check and again fetch
     * nothing.
     */
    public Bitmap getGridTopBitmap() {
        if (null == gridTopBitmap) {
            // Only null and the literal "null" are excluded here; any other string, including an
            // empty one, is handed to getBitmapFromUrl.
            if (gridTopImage != null && !gridTopImage.equals("null")) {
                gridTopBitmap = new BitmapDataObject(AppUtils.getBitmapFromUrl(gridTopImage));
            }
        }

        // bmp stays null when no wrapper was stored; otherwise whatever the wrapper's getBitmap
        // returns is passed back unchanged.
        Bitmap bmp = null;
        if (gridTopBitmap != null) {
            bmp = gridTopBitmap.getBitmap();
        }
        return bmp;
    }

    /**
     * Equality uses class and id only, and the class is final, so the getClass comparison is an
     * exact type check. Two themes parsed from different JSON with the same MobileAppThemeId are
     * equal. On a theme with a null id this throws NullPointerException unless o is the same
     * instance.
     */
    public boolean equals(Object o) {
        return this == o
                || o != null
                && RadioTheme.class == o.getClass()
                && this.mobileAppThemeId.equals(((RadioTheme) o).mobileAppThemeId);
    }

    /**
     * Hashes only the id to stay consistent with equals, so a RadioTheme used as a map key or set
     * member is found by mobileAppThemeId; a null id throws here.
     */
    public int hashCode() {
        return this.mobileAppThemeId.hashCode();
    }
}

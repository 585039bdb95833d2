/*
 * Holds the data for one wall post: title, caption, description, icon URL, link and a lightweight
 * flag. The values are set once in the constructor and then only read through getters.
 */
package ru.pelraro.games.BattleCore.social;

public class WallpostData {
    private String caption;
    private String description;
    private boolean isLightWeight;
    private String link;
    private String title;
    private String iconUrl;

    /**
     * The arguments are stored as given, with no null or format checks, and their order differs
     * from the order the fields are declared in.
     */
    public WallpostData(String _title,
                        String _caption,
                        String _description,
                        String _iconUrl,
                        boolean _isLightWeight,
                        String _link) {
        this.title = _title;
        this.caption = _caption;
        this.description = _description;
        this.iconUrl = _iconUrl;
        this.isLightWeight = _isLightWeight;
        this.link = _link;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public String getLink() {
        return this.link;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isLightWeight() {
        return this.isLightWeight;
    }
}

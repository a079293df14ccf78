/*
 * Describes one skin as a table row, holding its description, file URL, name, preview picture,
 * file size, skin id, version and an auto-incremented id.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

@Table
public class SkinInfo  {
    @Column
    public String desc;
    @Column
    public String fileUrl;
    @Column
    public String name;
    @Column
    public String previewPic;
    @Column
    public int fileSize;
    @Column
    public int skinId;
    @Column
    public String version;
    @Column(autoincrement = true)
    public int id;

    @Override
    public String toString() {
        // Lists every field for logging except version.
        return "SkinInfo [desc=" + desc + ", fileUrl=" + fileUrl + ", name="
                + name + ", previewPic=" + previewPic + ", fileSize="
                + fileSize + ", skinId=" + skinId + ", id=" + id + "]";
    }


}

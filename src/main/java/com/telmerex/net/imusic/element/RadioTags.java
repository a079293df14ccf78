/*
 * Radio tag group; the inherited JSON conversion does not fill its own fields.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class RadioTags extends ResBase {

	public String tag_type_name;
	public List<TagClassily> tag;

}

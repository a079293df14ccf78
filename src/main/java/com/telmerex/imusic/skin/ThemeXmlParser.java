/*
 * Parses a skin XML file or stream into a DOM. It takes the theme name and version from the first
 * theme element, then builds ThemeInfo objects keyed by style name and AnimInfo objects keyed by
 * animation name. A style whose parent appeared earlier starts as a clone of that parent. Each
 * child tag is then written by reflection into the ThemeInfo field of the same name, converted by
 * the field's type through Utils. Results are read afterwards through the getters.
 */
package com.telmerex.imusic.skin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThemeXmlParser {
	private String themeName;
	private String themeVersion;
	/**
	 * Both maps are reset to null at the start of each stream parse and stay null if the document
	 * can't be parsed.
	 */
	private Map<String, ThemeInfo> themes = null;
	private Map<String, AnimInfo> animations = null;
    /**
     * Filled once, when the class loads, with the names of ThemeInfo's declared fields.
     */
    private static List<String> fieldList = new ArrayList<String>();
	
	static{
		Class<ThemeInfo> clazz = ThemeInfo.class;
		Field[] themeInfoFieldsArray = clazz.getDeclaredFields();
		for(Field field : themeInfoFieldsArray){
			fieldList.add(field.getName());
		}
	}
	
	public Map<String, ThemeInfo> getThemes() {
		return themes;
	}

	public Map<String, AnimInfo> getAnimations() {
		return animations;
	}
	
	public String getThemeName() {
		return themeName;
	}

	public String getThemeVersion() {
		return themeVersion;
	}

	/**
	 * An empty path or a missing file logs or prints the error and returns, keeping the results of
	 * any earlier parse.
	 */
	public void parser(Context context, String xmlPath){
		if(TextUtils.isEmpty(xmlPath)){
			Log.e("ThemeXmlParser", "The xml file path is null");
			return ; 
		}
		
		FileInputStream xmlFileIPS = null;
		try {
			xmlFileIPS = new FileInputStream(xmlPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(xmlFileIPS != null){
			parser(context, xmlFileIPS);
		}
	}
	
	public void parser(Context context, InputStream inputStream){
		themes = null;
		animations = null;
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		// Entity references are left unexpanded in the built DOM.
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = null;  
		Document doc = null;  
		try {  
		     db = dbf.newDocumentBuilder();  
		     doc = db.parse(inputStream);  
		} catch (Exception e) {  
			e.printStackTrace();
		}  
		
        if(doc != null){
			// Only the first theme element is read, and only for its name and version attributes.
			NodeList themesNode = doc.getElementsByTagName("theme");
			Node root = null;
			if(themesNode != null && themesNode.getLength() > 0){
				root = themesNode.item(0);
			}
			
			if(root != null && root.getAttributes() != null){
				Node temp = root.getAttributes().getNamedItem("name");
				if(temp != null){
					themeName = temp.getNodeValue();
				}
				temp = root.getAttributes().getNamedItem("version");
				if(temp != null){
					themeVersion = temp.getNodeValue();
				}
			}
				
			themes = new HashMap<String, ThemeInfo>();
			animations = new HashMap<String, AnimInfo>();
			NodeList styles = doc.getElementsByTagName("style");
			
			//解析style标签 
			for (int i = 0; i < styles.getLength(); i++) {
				Node style = styles.item(i);
				ThemeInfo themeInfo = null;
				// The parent is found only if a style with that name came earlier in the document.
				// Otherwise the style starts from default values and its parent field is not set
				// here.
				Node pNode = style.getAttributes().getNamedItem("parent");
				if(pNode != null && pNode.getNodeValue() != null && pNode.getNodeValue().length() > 0){
					String parent = pNode.getNodeValue();//父类键值
					if (parent != null && parent.length() > 0) {
						ThemeInfo pTheme = themes.get(parent);//根据parent获取父类所有属性
						if(pTheme != null){
							themeInfo = pTheme.clone();//克隆对象,父类属性拷贝到子类
							themeInfo.parent = parent;
						}
					}
				}
				
				if(themeInfo == null){
					themeInfo = new ThemeInfo();
				}
				// Every style element must carry a name attribute, which becomes its key in the
				// themes map.
				themeInfo.name = style.getAttributes().getNamedItem("name").getNodeValue();//样式 name值
				//解析style标签下的子标签,标签名即ThemeInfo的字段名
				NodeList items = style.getChildNodes();
				for(int j = 0; j < items.getLength(); j++){
					Node item = items.item(j);
					if (item instanceof Element) {
						String itemName = item.getNodeName();//字段名
						String itemValue = null;
						if(item.getFirstChild() != null){
							//获取子标签文本 如:<textSize>16dip</textSize>
							itemValue = item.getFirstChild().getNodeValue();//标签下文本的值
						}
						if(!TextUtils.isEmpty(itemValue)){
							itemValue = itemValue.trim();
						}
						try {
							// A tag with no matching ThemeInfo field throws NoSuchFieldException,
							// which is caught, so unknown tags are skipped. A value that
							// Long.decode rejects likewise leaves the field at its inherited or
							// default value.
							Field field =  ThemeInfo.class.getDeclaredField(itemName);
							String fieldType = field.getType().getName();//字段类型
							if("textSize".equalsIgnoreCase(itemName)){
								if(TextUtils.isDigitsOnly(itemValue)){
									field.setFloat(themeInfo, Utils.dp2px(context, themeInfo.textSize));//设置文本字体size px值
								}
							}
							// float and int fields go through getPxValue, so "16dip" becomes 32
							// pixels at density 2, and int truncates the result. long fields use
							// Long.decode, which reads "#FF00FF00" or "0xFF00FF00" as hex. Any
							// other type, such as String, stores the trimmed text.
							if("float".equals(fieldType)){
								field.setFloat(themeInfo, Utils.getPxValue(context, itemValue));
							}else if("int".equals(fieldType)){
								field.setInt(themeInfo, (int)Utils.getPxValue(context, itemValue));
							}else if("long".equals(fieldType)){
								field.setLong(themeInfo, Long.decode(itemValue));
							}else{
								field.set(themeInfo, itemValue);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				}
				
				// A later style with the same name replaces the earlier one, and styles after it
				// inherit from the replacement.
				themes.put(themeInfo.name, themeInfo);//保存
			}
			
			//解析animation标签
			NodeList animas = doc.getElementsByTagName("animation");
			for(int i = 0; i < animas.getLength(); i++){
				Node anima = animas.item(i);
				AnimInfo animInfo = new AnimInfo();
				// Each animation element needs name and type attributes, and each frame needs
				// duration and source attributes.
				animInfo.name = anima.getAttributes().getNamedItem("name").getNodeValue();
				animInfo.type = anima.getAttributes().getNamedItem("type").getNodeValue();
				
				NodeList animaItems = anima.getChildNodes();
				for(int j = 0; j < animaItems.getLength(); j++){
					Node animaItem = animaItems.item(j);
					String itemName = animaItem.getNodeName();
					if("frame".equals(itemName)){
						AnimInfo.Frame frame = new AnimInfo.Frame();
						frame.duration = Integer.valueOf(animaItem.getAttributes().getNamedItem("duration").getNodeValue()) ;
						frame.source = animaItem.getAttributes().getNamedItem("source").getNodeValue();
						
						// frames stays null for an animation that has no frame children.
						if(animInfo.frames == null){
							animInfo.frames = new ArrayList<AnimInfo.Frame>();
						}
						animInfo.frames.add(frame);
					}
				}
				
				animations.put(animInfo.name, animInfo);
			}
		} else {
			Log.e("SkinManager", "can't parse the skin document");
		}
	}
}

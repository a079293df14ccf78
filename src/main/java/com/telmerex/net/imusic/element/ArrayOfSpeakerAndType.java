/*
 * Mirrors a nested list shape: each SpeakerAndTypes entry has a type number, a type name and a
 * Speakers wrapper around a list of Speaker.
 */
package com.telmerex.net.imusic.element;

import java.util.List;

public class ArrayOfSpeakerAndType {
    public List<SpeakerAndTypes> SpeakerAndType;

    public class SpeakerAndTypes {
        public String SpeakerTypeNo;
        public String SpeakerTypeName;
        public Speakers Speakers;

    }

    public class Speakers {
        public List<Speaker> Speaker;
    }

}

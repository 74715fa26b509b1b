/*
 * Holds the text and the photo, flag and sound resource ids for one item; DetailActivity reads
 * these fields to fill its screen and pick its sound.
 */
package com.lantarix.malinois;

public class ItemData {

    String name;
    String info;
    String link;
    String imgUrl;
    int photoId,flagId,soundId;

    /**
     * With this constructor link and imgUrl stay null.
     */
    ItemData(String iname, String iinfo, int iphotoId,int iflagId,int isoundId) {

        name=iname;
        info=iinfo;
        photoId=iphotoId;
        flagId=iflagId;
        soundId=isoundId;
    }

    ItemData(String iname, String iinfo, int iphotoId,int iflagId,int isoundId,String ilink,String iimgUrl) {

        name=iname;
        info=iinfo;
        photoId=iphotoId;
        flagId=iflagId;
        soundId=isoundId;
        link=ilink;
        imgUrl=iimgUrl;
    }

}

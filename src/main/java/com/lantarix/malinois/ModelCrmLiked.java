/*
 * Plain holder for a single public count of likes.
 */
package com.lantarix.malinois;

public class ModelCrmLiked {
    public int LikedCount;
}

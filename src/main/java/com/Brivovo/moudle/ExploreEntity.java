/*
 * Serializable data holder for one explore post. It holds ids, title, content, user name and
 * image, thumb and comment counts, preview and video fields, share URL and release time, plus
 * lists of related ProductEntity items, labels, comments and images. Each image carries its own
 * URL, ratio and a list of tags, and each tag holds axisX, axisY, leftRatio, topRatio, a direction
 * and a title. Fields are public and also have getters and setters, so code can read or write them
 * either way with the same effect, and none of the classes holds any logic.
 */
package com.Brivovo.moudle;

import java.io.Serializable;
import java.util.List;

public class ExploreEntity implements Serializable {
    /**
     * All post fields are public and have no initializers, so strings and the four lists read as
     * null until set.
     */
    public String trendsId;
    public String trendsTitle;
    public String trendContent;
    public String userImage;
    public String userName;
    /**
     * Counts and flags such as thumbNumber, commentNumber, isThumb and isCelebrityVideo are
     * strings, so changing a count needs parsing and rewriting by the caller.
     */
    public String thumbNumber;
    public String previewPhotoUrl;
    /**
     * This imageRatio belongs to the post and is separate from the imageRatio of each
     * ExploreImageEntity; setting one leaves the other unchanged.
     */
    public String imageRatio;
    public String videoUrl;
    public String videoRatio;
    public String isThumb;
    public String isCelebrityVideo;
    public String commentNumber;
    public String shareUrl;
    public String releaseTime;
    /**
     * Serializing a post writes these lists and everything they hold, so it succeeds only if each
     * list object and each element, including the ProductEntity items, is Serializable; a null
     * list is written as null.
     */
    public List<ProductEntity> relatedItems;
    public List<ExploreLabelEntity> trendClassflyLabels;
    public List<ExploreCommentEntity> commentList;
    public List<ExploreImageEntity> trendImges;

    public String getTrendsId() {
        return trendsId;
    }

    public void setTrendsId(String trendsId) {
        this.trendsId = trendsId;
    }

    public String getTrendsTitle() {
        return trendsTitle;
    }

    public void setTrendsTitle(String trendsTitle) {
        this.trendsTitle = trendsTitle;
    }

    public String getTrendContent() {
        return trendContent;
    }

    public void setTrendContent(String trendContent) {
        this.trendContent = trendContent;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoRatio() {
        return videoRatio;
    }

    public void setVideoRatio(String videoRatio) {
        this.videoRatio = videoRatio;
    }

    public String getThumbNumber() {
        return thumbNumber;
    }

    public void setThumbNumber(String thumbNumber) {
        this.thumbNumber = thumbNumber;
    }

    public String getPreviewPhotoUrl() {
        return previewPhotoUrl;
    }

    public void setPreviewPhotoUrl(String previewPhotoUrl) {
        this.previewPhotoUrl = previewPhotoUrl;
    }

    public String getImageRatio() {
        return imageRatio;
    }

    public void setImageRatio(String imageRatio) {
        this.imageRatio = imageRatio;
    }

    public String getIsThumb() {
        return isThumb;
    }

    public void setIsThumb(String isThumb) {
        this.isThumb = isThumb;
    }

    public String getIsCelebrityVideo() {
        return isCelebrityVideo;
    }

    public void setIsCelebrityVideo(String isCelebrityVideo) {
        this.isCelebrityVideo = isCelebrityVideo;
    }

    public String getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(String commentNumber) {
        this.commentNumber = commentNumber;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * Returns the field as stored: null if never set, otherwise the same list object, so edits
     * through it change this post.
     */
    public List<ProductEntity> getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(List<ProductEntity> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public List<ExploreLabelEntity> getTrendClassflyLabels() {
        return trendClassflyLabels;
    }

    public void setTrendClassflyLabels(List<ExploreLabelEntity> trendClassflyLabels) {
        this.trendClassflyLabels = trendClassflyLabels;
    }

    public List<ExploreCommentEntity> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ExploreCommentEntity> commentList) {
        this.commentList = commentList;
    }

    public List<ExploreImageEntity> getTrendImges() {
        return trendImges;
    }

    public void setTrendImges(List<ExploreImageEntity> trendImges) {
        this.trendImges = trendImges;
    }

    /**
     * ExploreImageEntity, ExploreImageTagsEntity and ExploreLabelEntity are non-static inner
     * classes, so each needs an enclosing ExploreEntity, created as post.new ExploreLabelEntity(),
     * and serializing one also writes that enclosing post.
     */
    public class ExploreImageEntity implements Serializable{
        public String trendimageUrl;
        public String imageRatio;
        /**
         * trendsTags has no initializer and stays null until set, so an image without tags reads
         * back null, not an empty list.
         */
        public List<ExploreImageTagsEntity> trendsTags;

        public String getTrendimageUrl() {
            return trendimageUrl;
        }

        public void setTrendimageUrl(String trendimageUrl) {
            this.trendimageUrl = trendimageUrl;
        }

        public String getImageRatio() {
            return imageRatio;
        }

        public void setImageRatio(String imageRatio) {
            this.imageRatio = imageRatio;
        }

        public List<ExploreImageTagsEntity> getTrendsTags() {
            return trendsTags;
        }

        public void setTrendsTags(List<ExploreImageTagsEntity> trendsTags) {
            this.trendsTags = trendsTags;
        }
    }
    public class ExploreImageTagsEntity implements Serializable{
        /**
         * All six tag values are strings, including the axis and ratio values, so any layout math
         * on them needs parsing first.
         */
        public String axisX;
        public String axisY;
        public String leftRatio;
        public String topRatio;
        public String tagDirection;
        public String tagTitle;

        public String getAxisX() {
            return axisX;
        }

        public void setAxisX(String axisX) {
            this.axisX = axisX;
        }

        public String getAxisY() {
            return axisY;
        }

        public void setAxisY(String axisY) {
            this.axisY = axisY;
        }

        public String getLeftRatio() {
            return leftRatio;
        }

        public void setLeftRatio(String leftRatio) {
            this.leftRatio = leftRatio;
        }

        public String getTopRatio() {
            return topRatio;
        }

        public void setTopRatio(String topRatio) {
            this.topRatio = topRatio;
        }

        public String getTagDirection() {
            return tagDirection;
        }

        public void setTagDirection(String tagDirection) {
            this.tagDirection = tagDirection;
        }

        public String getTagTitle() {
            return tagTitle;
        }

        public void setTagTitle(String tagTitle) {
            this.tagTitle = tagTitle;
        }
    }

    /**
     * A label only pairs labelID with labelName; it holds no link back to a post beyond being
     * stored in trendClassflyLabels.
     */
    public class ExploreLabelEntity implements Serializable{
        public String labelID;
        public String labelName;

        public String getLabelID() {
            return labelID;
        }

        public void setLabelID(String labelID) {
            this.labelID = labelID;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }

    /**
     * ExploreCommentEntity is the only static nested class here, so it can be built without a
     * post, as new ExploreEntity.ExploreCommentEntity(), and serializing it writes only its two
     * strings.
     */
    public static class ExploreCommentEntity implements Serializable{
        public String commentUser;
        public String commentContent;

        public String getCommentUser() {
            return commentUser;
        }

        public void setCommentUser(String commentUser) {
            this.commentUser = commentUser;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }
    }



}

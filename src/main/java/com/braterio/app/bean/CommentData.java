/*
 * Holds one comment on a video: its id, author name and avatar, time, text, like count and like
 * state, each set and read through plain accessors.
 */
package com.braterio.app.bean;

public class CommentData {

    private String cid;//评论 id
    private String userName;//评论者名字
    private String headIcon;//评论者头像
    private String commentTime;//评论时间
    private String commentContent;//评论内容
    /**
     * The like count is kept as a String, so any arithmetic on it needs a parse first.
     */
    private String zanCount;//赞的数量
    /**
     * Defaults to 0 until setZanState runs; unlike the other fields it is a primitive, so it is
     * never null.
     */
    private int zanState;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setZanCount(String zanCount) {
        this.zanCount = zanCount;
    }

    public void setZanState(int zanState) {
        this.zanState = zanState;
    }

    public String getCid() {
        return cid;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getZanCount() {
        return zanCount;
    }

    public int getZanState() {
        return zanState;
    }

    @Override
    public String toString() {
        // Prints all seven fields; string fields appear in quotes and zanState without them, and a
        // null string shows as null inside the quotes.
        return "CommentData{" +
                "cid='" + cid + '\'' +
                ", userName='" + userName + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", commentTime='" + commentTime + '\'' +
                ", commentContent='" + commentContent + '\'' +
                ", zanCount='" + zanCount + '\'' +
                ", zanState=" + zanState +
                '}';
    }
}

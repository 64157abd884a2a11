package com.wellaren.data.forum;

/**
 * The forum's statistics as the server sent them; null where it left one out.
 */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}

package hq88.learn.model;

public class UnReadMsgFriendCircles {
}

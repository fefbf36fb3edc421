package unnamed

//友盟统计
val umengKey = "YOUR_UMENG_APP_KEY"

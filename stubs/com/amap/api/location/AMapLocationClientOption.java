// Stand-in for AMap location SDK's AMapLocationClientOption (the stand-in client always answers once from the last fix).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    public void setLocationMode(AMapLocationMode mode) {}

    public void setOnceLocation(boolean once) {}

    public void setOnceLocationLatest(boolean latest) {}

    public void setNeedAddress(boolean need) {}

    public void setMockEnable(boolean enable) {}

    public void setLocationCacheEnable(boolean enable) {}
}

/*
 * Holds one HttpUtils for the whole process, built from the application context in onCreate and
 * handed out by getHttpUtils.
 */
package test.linksprite.com.googlemap.APP;

import android.app.Application;

import test.linksprite.com.googlemap.HttpUtils;

/**
 * 全局上下文
 *   网络请求工具类封装
 */
public class App extends Application{
    private HttpUtils httpUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        //创建网络请求工具对象
        httpUtils = new HttpUtils(getApplicationContext());
    }

    /**
     * Returns null until onCreate has run.
     */
    public HttpUtils getHttpUtils(){
        return httpUtils;
    }
}

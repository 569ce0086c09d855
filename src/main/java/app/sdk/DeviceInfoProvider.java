/*
 * Implemented by the app to supply device values. ContextTask kind 1 calls every method here by
 * reflection with no arguments and casts the result to String. When the result is non-empty, the
 * name without "get" becomes a property key. Other kinds store SN, AndroidId, OAID, latitude,
 * longitude, carrier, network type and ThirdID one by one. A getter added here becomes a property
 * key with no other change.
 */
package app.sdk;

/**
 * The app's device values for the SDK's public properties; each getter name without "get" is the key.
 */
public interface DeviceInfoProvider {
    String getOS();
    String getOSVersion();
    String getModel();
    String getManufacturer();
    String getDisplay();
    String getLongitude();
    String getBrand();
    String getCarrier();
    String getLatitude();
    String getUser();
    String getId();
    String getFingerPrint();
    String getType();
    String getProductId();
    String getLanguage();
    String getNetWorkType();
    String getTimeZone();
    String getIncremental();
    String getLoginId();
    String getUid();
    String getEpid();
    String getDid();
    String getMapsp();
    String getEsid();
    String getThirdID();
    String getAndroidId();
    String getOAID();
    String getTags();
    String getSN();
    String getProduct();
    String getCpuAbi();
    String getResolution();
    String getDevice();
    String getHost();
    String getHardware();
    String getIMSI();
    String getIMEI();
    String getMEID();
    String getICCID();
    String getMAC();
    String getInstallApp();
    String getCapSsid();
    String getCapBssid();
    String getCpuCore();
    String getMemorySize();
    String getRadio();
    String getMaxCpuHZ();
    String getBoard();
    String getDHID();
}

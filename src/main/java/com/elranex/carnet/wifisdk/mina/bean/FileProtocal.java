package com.elranex.carnet.wifisdk.mina.bean;

/**
 * 响应帧中携带的文件信息（MessageProtocalRes只存取它）
 */
public class FileProtocal {

}

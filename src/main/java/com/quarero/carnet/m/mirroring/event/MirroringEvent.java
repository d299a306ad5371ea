/*
 * Pairs an event kind, fixed at construction, with one optional payload. The payload stays null
 * unless setParam1 is called before the event is posted.
 */
package com.quarero.carnet.m.mirroring.event;

/**
 * 镜像模块的EventBus事件: 连接/断开/收到数据(param1为数据)/有新的机型数据
 */
public class MirroringEvent {

    public enum Type {
        Connected, Disconnected, Data, NewMtaf
    }

    private Type mType;
    private Object mParam1;

    public MirroringEvent(Type type){
        mType = type;
    }

    public Type getType(){
        return mType;
    }

    public void setParam1(Object param1){
        mParam1 = param1;
    }

    public Object getParam1(){
        return mParam1;
    }
}

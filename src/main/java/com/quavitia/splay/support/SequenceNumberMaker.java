/*
 * Process-wide singleton that hands out increasing sequence numbers and wraps back to zero before
 * they leave int range.
 */
package com.quavitia.splay.support;

/**
* 序号生成器
*/
public class SequenceNumberMaker{

    private SequenceNumberMaker(){}

    private static SequenceNumberMaker maker = new SequenceNumberMaker();

    public static SequenceNumberMaker getInstance(){
        return maker;
    }

    
    private volatile long mSquence = 0;

    /**
     * 生成一个序号
     * @return 该序号
     */
    public long make(){
        // The sequence runs 1, 2, … up to Integer.MAX_VALUE - 1, then 0 once the counter reaches
        // Integer.MAX_VALUE, and then starts again from 1.
        synchronized (this){
            mSquence ++;
            if(mSquence>=Integer.MAX_VALUE){
                mSquence = 0L;
            }
        }
        return mSquence;
    }
}

package com.garbeto.media.falcon;

import android.content.Context;

import com.elverix.falcon2.Falcon;
import com.elverix.falcon2.FalconBuilder;
import com.elverix.falcon2.base.IClock;
import com.elverix.falcon2.base.IPreTreatment;

/**
 * Falcon相关的处理
 */
public class FalconProcessor {

  private FalconBuilder builder;
  private Falcon falcon;

  private int width;
  private int height;


  public FalconProcessor(Context context) {
    builder = new FalconBuilder(context);
  }

  public void setClock(IClock clock) {
    if (builder != null) {
      builder.setTimer(clock);
    }
  }

  public void setPreTreatment(IPreTreatment iPreTreatment) {
    builder.setPreTreatment(iPreTreatment);
  }

  /** 处理纹理数据 */
  public int process(int texture) {
    // Before create or init has run, frames pass through unchanged and the input texture id is
    // returned.
    if (falcon == null) {
      return texture;
    }
    // Width and height stay 0 until setSize is called.
    return falcon.glProcess(width, height, texture, -1);
  }

  /** 设置播放特效 */
  public void setEffect(String effect) {
    if (falcon != null) {
      falcon.setEffect(effect);
    }
  }

  /** 添加特效 */
  public void addEffect(String key) {
    if (falcon != null) {
      falcon.addEffect(key);
    }
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public int init() {
    return create(null);
  }

  public int create(IClock clock) {
    // Each call builds and inits a new Falcon; any earlier one is not destroyed here, so call
    // destroy first.
    falcon = builder.setTimer(clock).build();
    falcon.init();

    return 0;
  }

  /** 销毁Falcon */
  public int destroy() {
    if (falcon != null) {
      falcon.glDestroy();
    }
    return 0;
  }
}

/*
 * Callback base for the upgrade flow: subclasses implement procOnError and procOnSuccess. Each
 * excute method logs a result and runs the matching proc call through excuteOnHandler from
 * DelegateBase.
 */
package com.huawei.networkenergy.appplatform.logical.upgrade.https;

import android.os.Handler;

import com.huawei.networkenergy.appplatform.common.delegate.DelegateBase;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.Map;

public abstract class HttpsUpgradeDelegate extends DelegateBase {

  public HttpsUpgradeDelegate(Handler aHandler) {
    super(aHandler);
  }

  /**
   * The default does nothing, so subclasses override it only if they want progress.
   */
  public void procProgress(HttpsUpgradeInfo.UpgradeProgress progress) {}

  public abstract void procOnError(int errorCode, Map<String, String> extraInfo);

  public abstract void procOnSuccess(int successCode, Object extraInfo);

  public void excuteProgress(final HttpsUpgradeInfo.UpgradeProgress progress) {
    // getProgress is read here, so a null progress throws before anything is posted.
    Log.i("", "Upgrade procProgress:" + progress.getProgress());

    excuteOnHandler(new Runnable() {
      @Override
      public void run() {
        procProgress(progress);
      }
    });
  }

  /**
   * Logs the code in hex, for example ErrCode.UPGRADE_ACTIVATE_FAIL as 0x3061a, and passes no
   * extra info.
   */
  public void excuteOnError(final int errorCode) {
    Log.e(
        "",
        String.format("Upgrade procOnError:0x%x",
            errorCode));

    excuteOnHandler(new Runnable() {
      @Override
      public void run() {
        procOnError(errorCode, null);
      }
    });
  }

  /**
   * The pack is passed on as the Object extra of procOnSuccess.
   */
  public void excuteOnSuccess(final int resultCode, final HttpsUpgradeInfo.UpgradePack pack) {
    Log.i("", "Upgrade procOnSuccess");

    excuteOnHandler(new Runnable() {
      @Override
      public void run() {
        procOnSuccess(resultCode, pack);
      }
    });
  }
}

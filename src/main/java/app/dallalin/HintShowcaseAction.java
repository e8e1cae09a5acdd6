package app.dallalin;

import android.widget.LinearLayout;

import com.belvelio.hearingaid.R;

import java.util.List;

import app.login.ResourceIds;

/**
 * Shows a hint over the hearing buttons, then hands the toggle state to TestStateListener from the
 * showcase's b callback.
 */
public final class HintShowcaseAction extends l.i.b.j_2 implements l.i.a.l_2<Boolean, l.f> {
  public final HearingGraphFragment fragment;
  public final TestStateListener testListener;

  /**
   * z is held by the callback and passed on later; nothing is started here.
   */
  public final void showHintShowcase(final boolean z) {
    q.a.a.a.g.b builder = new q.a.a.a.g.b(this.fragment.i());
    builder.a((LinearLayout) this.fragment.findCachedView(ResourceIds.hearingBtns));
    String string = this.fragment.a(R.string.GOTIT);
    q.a.a.a.g.a(builder.c, string);
    String string2 = this.fragment.a(R.string.how_use_hearing_test_btns);
    q.a.a.a.g.b(builder.c, string2);
    q.a.a.a.g.a(builder.c, 100);
    q.a.a.a.g.a(builder.c, false);
    q.a.a.a.g.b(builder.c, false);
    builder.b();
    q.a.a.a.e listener = new q.a.a.a.e() {
      @Override
      public void b(q.a.a.a.g materialShowcaseView) {
        l.i.b.i_2.c(materialShowcaseView, "materialShowcaseView");
        // Skipped when fragment.l() returns null, so no test starts then.
        if (HintShowcaseAction.this.fragment.l() != null) {
          HintShowcaseAction.this.testListener.onStateChanged(z);
        }
      }

      @Override
      public void a(q.a.a.a.g materialShowcaseView) {
        l.i.b.i_2.c(materialShowcaseView, "materialShowcaseView");
      }
    };
    List<q.a.a.a.e> listeners = builder.c.O;
    // With a null listener list the callback is never registered, and the test does not start from
    // this path.
    if (listeners != null) {
      listeners.add(listener);
    }
    builder.a().a(builder.d);
  }

  @Override
  public Object a(Object obj) {
    showHintShowcase(((Boolean) obj).booleanValue());
    return l.f.a;
  }

  public HintShowcaseAction(HearingGraphFragment hearingGraphFragment, TestStateListener testStateListener) {
    super(1);
    this.fragment = hearingGraphFragment;
    this.testListener = testStateListener;
  }
}

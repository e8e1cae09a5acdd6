/*
 * Redraws the hearing graph from the shared ear point lists in AppConstants. It empties the
 * graph's data sets and builds one series per ear, left in dark blue and right in red. It copies
 * every other point into each series and adds the left series before the right. Each list entry is
 * read as an IntPair: first becomes x and second becomes y.
 */
package app.dallalin;

import android.graphics.Color;
import android.graphics.Point;

import app.hearing.audio.IntPair;
import app.hearing.model.GraphSeries;
import app.hearing.util.AppConstants;
import app.login.ResourceIds;

import com.belvelio.hearingaid.utils.DallaLinGraph;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class GraphRefreshTask implements Runnable {
    public final DallaLinFragment fragment;

    public GraphRefreshTask(DallaLinFragment dallaLinFragment) {
        this.fragment = dallaLinFragment;
    }

    @Override
    public final void run() {
        ((DallaLinGraph) this.fragment.findCachedView(ResourceIds.hearingDisplayGraph)).dataSets.clear();
        GraphSeries graphSeries = new GraphSeries();
        graphSeries.leftEar = true;
        graphSeries.color = Color.parseColor("#00366e");
        Iterator it = AppConstants.leftEarPoints.iterator();
        int rightIndex = 0;
        int leftIndex = 0;
        // Only the points at even indices (the measured ones) are drawn.
        while (it.hasNext()) {
            Object next = it.next();
            int nextLeftIndex = leftIndex + 1;
            // The index can only go negative through int overflow, and then it throws instead of
            // continuing.
            if (leftIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            } else if (leftIndex % 2 != 1) {
                Point point = new Point();
                point.x = ((IntPair) next).first;
                point.y = ((IntPair) next).second;
                graphSeries.points.add(point);
            }
            leftIndex = nextLeftIndex;
        }
        GraphSeries graphSeries2 = new GraphSeries();
        graphSeries2.leftEar = false;
        graphSeries2.color = Color.RED;
        // Same even-index filter for the right ear, using its own counter.
        for (Object next2 : AppConstants.rightEarPoints) {
            int nextRightIndex = rightIndex + 1;
            // Same overflow guard as the left loop, applied to the right-ear counter.
            if (rightIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            } else if (rightIndex % 2 != 1) {
                Point point2 = new Point();
                point2.x = ((IntPair) next2).first;
                point2.y = ((IntPair) next2).second;
                graphSeries2.points.add(point2);
            }
            rightIndex = nextRightIndex;
        }
        ((DallaLinGraph) this.fragment.findCachedView(ResourceIds.hearingDisplayGraph)).addDataSeries(graphSeries);
        ((DallaLinGraph) this.fragment.findCachedView(ResourceIds.hearingDisplayGraph)).addDataSeries(graphSeries2);
    }
}

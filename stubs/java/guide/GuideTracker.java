package guide;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside channel component (game centre and authorization) GuideTracker, which
 * cannot be had here and which nothing in the tree explains. Each call is recorded in calls, so a
 * run can show it was reached.
 */
public class GuideTracker {
    public static final List<String> calls = new ArrayList<>();
    private static GuideTracker instance;

    public static GuideTracker getInstance() {
        if (instance == null) {
            instance = new GuideTracker();
        }
        return instance;
    }

    public void enterHomeScene() {
        calls.add("enterHomeScene");
    }

    public void exitHomeScene() {
        calls.add("exitHomeScene");
    }

    public void exitGame() {
        calls.add("exitGame");
    }

    public void goGameCenter() {
        calls.add("goGameCenter");
    }

    public void requestAuth() {
        calls.add("requestAuth");
    }
}

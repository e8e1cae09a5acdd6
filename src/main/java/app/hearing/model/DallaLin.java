/*
 * A mutable bean that DallaLinDaoImpl reads and fills only through these getters and setters.
 * Setters keep the passed object, so two profiles given the same GraphData share it.
 */
package app.hearing.model;

/**
 * A saved hearing profile (hearing test result): a name, an icon and the levels of both ears.
 * Stored as one row of the UserProfile table:
 *   id <-> id, icon <-> icon, name <-> name,
 *   left_freq125 .. left_freq8000 <-> leftEar.freq125 .. leftEar.freq8000,
 *   right_freq125 .. right_freq8000 <-> rightEar.freq125 .. rightEar.freq8000.
 */
public final class DallaLin {
    /**
     * Stays 0 until the row is stored, when the insert turns 0 into a fresh id.
     */
    private int id;
    /**
     * Starts as "" but may become null when set from a stored NULL.
     */
    private String icon = "";
    private String name = "";
    /**
     * Each profile gets its own empty ear, with all levels 0.
     */
    private GraphData leftEar = new GraphData();
    private GraphData rightEar = new GraphData();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GraphData getLeftEar() {
        return leftEar;
    }

    public void setLeftEar(GraphData leftEar) {
        this.leftEar = leftEar;
    }

    public GraphData getRightEar() {
        return rightEar;
    }

    public void setRightEar(GraphData rightEar) {
        this.rightEar = rightEar;
    }
}

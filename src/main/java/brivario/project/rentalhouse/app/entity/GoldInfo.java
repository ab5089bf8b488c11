package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/** The user's gold balance and room quota, as the server computes them. */
public class GoldInfo implements Serializable {
    private int gold;
    /** The room maximum is reached: no more rooms at all. */
    private boolean roomMax;
    /** Free rooms left (free quota less the rooms held); 0 or less = used up. */
    private int residualCount;

    public int getGold() {
        return gold;
    }

    public boolean isRoomMax() {
        return roomMax;
    }

    public int getResidualCount() {
        return residualCount;
    }
}

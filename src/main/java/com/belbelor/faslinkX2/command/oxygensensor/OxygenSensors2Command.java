package com.belbelor.faslinkX2.command.oxygensensor;

/**
 * Mode 01 PID 1D, the oxygen sensors present in four banks of two: 41 1D A, bit i set for sensor
 * i + 1 (bits 0-1 bank 1, 2-3 bank 2, 4-5 bank 3, 6-7 bank 4). A vehicle answers this one or
 * PID 13, not both.
 */
public class OxygenSensors2Command extends OxygenSensors1Command {

    public OxygenSensors2Command() {
        super("011D", "Oxygen sensors present (4 banks)");
    }
}

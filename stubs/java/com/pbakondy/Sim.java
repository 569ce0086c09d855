// Stand-in for the SIM plugin's service-state holder.
package com.pbakondy;

public class Sim {
    public String serviceState;
}

/*
 * Turns a bracketed, comma-separated string of three numbers into a Probabilities object.
 */
package com.ixmetra.maps.utils;

import com.ixmetra.maps.data.Probabilities;

public class ProbabilityParser
{
    public ProbabilityParser()
    {

    }

    public Probabilities parse(String p)
    {
        Probabilities probabilities = new Probabilities();
        String toParse;
        // skip the leading character and cut at the last ]
        int index2 = p.lastIndexOf("]");
        toParse = p.substring(1,index2);
        String[] split = toParse.split("[,]");



        probabilities.setCircle(Double.valueOf(split[0]));
        probabilities.setLine(Double.valueOf(split[1]));
        probabilities.setRectangle(Double.valueOf(split[2]));



        return probabilities;
    }
}

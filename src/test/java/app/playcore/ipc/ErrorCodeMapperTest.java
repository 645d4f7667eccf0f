package app.playcore.ipc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import app.rules.RulesetType;

/** The ruleset list a driver may switch to: old ruleset codes become their mandate codes, once each. */
public class ErrorCodeMapperTest {
    @Test
    public void mapsOldRulesetsAndDropsDuplicates() {
        List<RulesetType> in = new ArrayList<>();
        for (int code : new int[] {26, 53, 5, 28, 1}) {
            in.add(new RulesetType(code));
        }
        TreeSet<Integer> codes = new TreeSet<>();
        ArrayList out = ErrorCodeMapper.mapAndDedupe(in);
        for (Object r : out) {
            codes.add(((RulesetType) r).code);
        }
        assertEquals(4, out.size());
        assertEquals(new TreeSet<>(Arrays.asList(5, 53, 54, 55)), codes);
    }
}

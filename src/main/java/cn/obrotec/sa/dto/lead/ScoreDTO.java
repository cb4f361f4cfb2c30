package cn.obrotec.sa.dto.lead;

/**
 * Reply of the user's score lookup. No screen reads a score yet, so it holds no fields; the
 * reply's keys are left unmapped.
 */
public class ScoreDTO {
}

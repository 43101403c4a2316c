/*
 * Inherits nearest-fingerprint matching unchanged from the skills classifier.
 */
package com.xiaomi.migameservice.ml.phash;

public class PhashRegionRecognizeClassifier extends PhashSkillsRecognizeClassifier {

}

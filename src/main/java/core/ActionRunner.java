package core;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Runs a sequence of element actions on a background thread:
 * property changes, bound animations, pauses, jumps, visibility
 * toggles and shop requests.
 */
public final class ActionRunner implements Runnable, PropertyKeys {

    public byte region;            // Element region that runs it
    public ElementData[] steps;    // Sequence of actions to perform
    public Element target;         // Element being operated on

    private boolean running;       // Currently executing
    private int stepIndex;         // Current step position

    /**
     * Creates a new ActionRunner.
     *
     * @param region  The element region that runs it
     * @param target  The target element
     */
    public ActionRunner(byte region, Element target) {
        this.region = region;
        this.target = target;
        this.running = false;
    }

    /**
     * Validates this runner has required data.
     */
    public final boolean isValid() {
        // steps must be assigned before this is called; a null array throws here rather than
        // returning false.
        return (this.region >= 2 && this.region <= 8 && this.steps.length > 0);
    }

    /**
     * Starts the runner on a background daemon thread.
     */
    public final Thread start() {
        // A second start while the loop is still running is refused, so one runner never drives
        // two threads over the same stepIndex.
        if (this.running || steps.length <= 0) {
            return null;
        }

        // Registered once so a global stop can find it; the loop removes it again only when it
        // ends normally.
        if (!GameState.activeRunners.contains(this)) {
            GameState.activeRunners.addElement(this);
        }

        this.running = true;
        Thread thread = new Thread(this);
        // Daemon status lets the process exit while a sequence is still sleeping or looping.
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Stops the runner loop.
     */
    public final void stop() {
        if (this.running) {
            this.running = false;
        }
    }

    /**
     * Executes action steps sequentially.
     */
    public final void run() {
        try {
            // Step numbers are 1-based: a step runs when its index plus one equals stepIndex,
            // so the array order does not matter.
            this.stepIndex = 1;
            int totalSteps = this.steps.length;

            // An index past the last step ends the sequence; shouldContinue may end it sooner.
            while (this.stepIndex <= totalSteps && shouldContinue()) {
                // Find step with matching index (steps[i].index + 1 == stepIndex)
                ElementData step = null;
                // Linear search per step, so a sequence of n steps costs n squared lookups; if no
                // step carries the current number, such as 0 after a jump floored there, stepIndex
                // moves on to the next number.
                for (int i = 0; i < totalSteps; i++) {
                    if (steps[i].index + 1 == this.stepIndex) {
                        step = steps[i];
                        break;
                    }
                }

                if (step != null) {
                    // Every case that does not continue falls through to the shared stepIndex
                    // increment at the bottom.
                    switch (step.type) {
                        case 1:
                            animateStep(step);
                            break;
                        case 5:
                            // Toggle visibility
                            Element targetElem;
                            // Type 19 keys are passed straight to the client flag rather than
                            // resolved to an element; visibility 0 means visible there.
                            if (step.targetId.kind == 19) {
                                GameState.client.setScriptState(step.targetId, step.visibility == 0);
                            } else {
                                targetElem = step.targetId.isSentinel() ? target
                                        : GameState.client.currentScene.findFirst(step.targetId);
                                if (targetElem != null) {
                                    // visibility 0 shows, 1 hides, 2 flips the current visibility; any
                                    // other value leaves the element unchanged.
                                    switch (step.visibility) {
                                        case 0: targetElem.setVisible(true); break;
                                        case 1: targetElem.setVisible(false); break;
                                        case 2: targetElem.setVisible(!targetElem.visible); break;
                                    }
                                }
                            }
                            this.stepIndex++;
                            continue;
                        case 2:
                            // Sleep
                            Thread.sleep(step.delay);
                            break;
                        case 0:
                            // Apply layer properties instantly
                            applyStep(step);
                            break;
                        case 6:
                            // Restore the element's initial bounds
                            {
                                Element resetElem = step.targetId.isSentinel() ? target
                                        : GameState.client.currentScene.findFirst(step.targetId);
                                // Old bounds are read before the write so the vacated area can be
                                // repainted afterwards; a missing owner skips the step.
                                if (resetElem == null) break;
                                Rectangle oldBounds = resetElem.readBounds();
                                resetElem.writeBounds(resetElem.bounds);
                                resetElem.view.resetState();
                                resetElem.relayout();
                                resetElem.view.getParent().repaint(oldBounds.x, oldBounds.y,
                                        oldBounds.width, oldBounds.height);
                                break;
                            }
                        case 7:
                            // Skip
                            this.stepIndex++;
                            continue;
                        case 8:
                            // Shop action
                            switch (step.shopAction) {
                                case 0:
                                    GameState.client.handleAction(new Link("scripts/shop/add.php",
                                            "shop_control", (byte) 4, target));
                                    break;
                                case 1:
                                    ImageLoader.openUrl("scripts/shop/basket.php", step.frame);
                                    break;
                                case 2:
                                    GameState.client.navigateToPage(GameState.client.startPage);
                                    break;
                                case 3:
                                    GameState.client.handleAction(new Link("scripts/shop/order.php",
                                            "shop_control", (byte) 4, target));
                                    GameState.client.navigateToPage(GameState.client.fallbackPage);
                                    break;
                            }
                            break;
                        case 3:
                            // Loop control
                            if (step.repeatCount == 0) {
                                if (step.jumpMode == 0) {
                                    // jumpMode 0 means jumpTarget is an absolute step number;
                                    // otherwise it is a relative offset, floored at 0.
                                    this.stepIndex = step.jumpTarget;
                                } else {
                                    this.stepIndex = Math.max(0, this.stepIndex + step.jumpTarget);
                                }
                                continue;
                            } else {
                                // passCount counts passes through this step; with repeatCount 2 the jump
                                // is taken twice and the third pass resets the counter and falls
                                // through, so the loop can run again next time.
                                step.passCount++;
                                if (step.passCount <= step.repeatCount) {
                                    if (step.jumpMode == 0) {
                                        this.stepIndex = step.jumpTarget;
                                    } else {
                                        this.stepIndex = Math.max(0, this.stepIndex + step.jumpTarget);
                                    }
                                    continue;
                                } else {
                                    step.passCount = 0;
                                }
                            }
                            break;
                        case 4:
                            // Open screen
                            GameState.client.handleAction(step.link);
                            break;
                        // An unknown step type does not advance stepIndex, so the loop retries
                        // the same step forever while shouldContinue holds.
                        default:
                            continue;
                    }
                }
                this.stepIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup happens on every path, so a failed step still lets the runner start again.
            this.running = false;
            GameState.activeRunners.removeElement(this);
        }
    }

    /**
     * Applies step layer properties to an element (instant, non-animated).
     */
    private void applyStep(ElementData step) {
        // A self key targets this runner's own element; otherwise the owner is looked up and a
        // missing one skips the whole step.
        Element element = (step.targetId.isSentinel()) ? target
                : GameState.client.currentScene.findFirst(step.targetId);
        if (element == null) return;

        // Set false by a scroll position key, which skips relayout but still refreshes.
        boolean needsRedraw = true;

        for (int i = 0; i < step.layers.length; i++) {
            PropertyValue layer = step.layers[i];
            Object editorType = GameState.attributeTypes.get(layer.key);

            // Command keys carry no value: they hide or reorder the view.
            if (editorType.equals(commandType)) {
                // Command properties
                if (layer.key.equals(hideKey)) {
                    element.view.onHide();
                } else if (layer.key.equals(zOrderLastKey)) {
                    element.view.moveToZOrder(-1);
                } else if (layer.key.equals(zOrderFirstKey)) {
                    element.view.moveToZOrder(0);
                }
            } else {
                // kind 0 with flags 3 or 4 stores the raw value, which may be non-integer; every
                // other layer must hold an Integer or the cast below throws.
                if (layer.kind == 0 && (layer.flags == 3 || layer.flags == 4)) {
                    // Direct value assignment
                    if (layer.key.equals(scrollXKey) || layer.key.equals(scrollYKey)) {
                        needsRedraw = false;
                    }
                    element.putValue(layer.key, layer.value);
                } else {
                    int targetValue = ((Integer) layer.value).intValue();

                    if (editorType.equals(colorType)) {
                        Color currentColor = element.getColor(layer.key);
                        int[] rgb = new int[]{currentColor.getRed(), currentColor.getGreen(), currentColor.getBlue()};

                        int channel;
                        // flags 5 selects red, 6 green, anything else blue.
                        if (layer.flags == 5) {
                            channel = 0;       // R
                        } else if (layer.flags == 6) {
                            channel = 1;       // G
                        } else {
                            channel = 2;       // B
                        }

                        switch (layer.kind) {
                            case 0: // Set
                                // A plain set is not clamped, so a value outside 0..255 makes the
                                // Color constructor throw.
                                rgb[channel] = targetValue;
                                break;
                            case 1: // Add
                                // Add and subtract saturate, so 200 plus 100 gives 255 and 30
                                // minus 50 gives 0.
                                rgb[channel] = Math.min(255, rgb[channel] + targetValue);
                                break;
                            case 2: // Subtract
                                rgb[channel] = Math.max(0, rgb[channel] - targetValue);
                                break;
                        }

                        element.putColor(layer.key, new Color(rgb[0], rgb[1], rgb[2]));
                    } else {
                        // Read current value
                        int newValue = element.getInt(layer.key);
                        switch (layer.kind) {
                            case 0: // Set
                                newValue = targetValue;
                                break;
                            case 1: // Add
                                newValue += targetValue;
                                break;
                            case 2: // Subtract
                                newValue -= targetValue;
                                break;
                        }

                        // Only opacity is clamped to 0..255; other integer keys may go negative or
                        // beyond.
                        if (layer.key.equals(opacityKey)) {
                            // Clamp opacity level
                            if (newValue < 0) {
                                newValue = 0;
                            } else if (newValue > 255) {
                                newValue = 255;
                            }
                        }

                        element.putValue(layer.key, new Integer(newValue));
                    }
                }
            }
        }

        if (needsRedraw) {
            element.relayout();
        }
        element.refresh();
    }

    /**
     * Animates the element through the step's target areas, interpolating
     * its bounds over a number of frames per area.
     */
    private void animateStep(ElementData step) throws InterruptedException {
        Element element = (step.targetId.isSentinel()) ? target
                : GameState.client.currentScene.findFirst(step.targetId);
        if (element == null) return;

        // Wait for any pending animation on this element, then claim it; the element's lock
        // makes the check and the claim one step, so two runners never animate it together.
        synchronized (element) {
            if (element.animator != null && element.animator.running) {
                while (element.animator != null && element.animator.running) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Claim exclusive access
            element.animator = this;
        }
        int frameIndex = 0;

        WindowBoundsSync bufferRepaint = null;
        try {
            // Pre-calculate end-state bounds for each area
            if (step.relative) {
                // Areas are relative: accumulate them onto the current bounds
                for (int i = 0; i < step.targetAreas.length; i++) {
                    int totalX = 0, totalY = 0, totalW = 0, totalH = 0;
                    // j of -1 stands for the element's current bounds as the base term.
                    for (int j = -1; j <= i; j++) {
                        Rectangle area = (j < 0) ? element.readBounds() : step.relativeAreas[j];
                        totalX += area.x;
                        totalY += area.y;
                        totalW += area.width;
                        totalH += area.height;
                    }
                    step.targetAreas[i].setBounds(totalX, totalY, totalW, totalH);
                }
            } else {
                // Without relative areas the element jumps to the step bounds first, and targetAreas
                // are used as absolute targets.
                element.writeBounds(step.bounds);
                element.view.resetState();
                element.relayout();
            }

            // Buffered repaint for smooth animation
            bufferRepaint = new WindowBoundsSync(element);
            bufferRepaint.start();

            // Animate toward each target area
            while (shouldContinue() && frameIndex < step.targetAreas.length) {
                // Each segment starts where the previous one ended, or from the live bounds for the
                // first.
                Rectangle current = new Rectangle(
                        (frameIndex == 0) ? element.readBounds() : step.targetAreas[frameIndex - 1]);
                Rectangle target = step.targetAreas[frameIndex].getBounds();

                // frameCounts holds the frame count per segment and frameDelays the delay per frame in ms; a
                // count of 1 jumps with no in-between frames, and 0 divides by zero and yields no
                // frames.
                if (step.frameCounts[frameIndex] != 1) {
                    // Linear interpolation
                    double stepX = (double) (target.x - current.x) / step.frameCounts[frameIndex];
                    double stepY = (double) (target.y - current.y) / step.frameCounts[frameIndex];
                    double stepW = (double) (target.width - current.width) / step.frameCounts[frameIndex];
                    double stepH = (double) (target.height - current.height) / step.frameCounts[frameIndex];

                    // Frames 1 to count-1 are interpolated; the last frame is the exact target below,
                    // so 4 frames from x 0 to 40 give 10, 20, 30, 40.
                    for (double t = 1.0; t < step.frameCounts[frameIndex]; t += 1.0) {
                        int moveX = (int) Math.round(current.x + t * stepX);
                        int moveY = (int) Math.round(current.y + t * stepY);
                        int newW = (int) Math.round(current.width + t * stepW);
                        int newH = (int) Math.round(current.height + t * stepH);

                        // Checked per frame so a stop takes effect mid-segment, though the snap to
                        // target still happens.
                        if (!shouldContinue()) break;

                        bufferRepaint.updateBounds(moveX, moveY, newW, newH);
                        try {
                            Thread.sleep(step.frameDelays[frameIndex]);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Snap to exact target
                    bufferRepaint.updateBounds(target.x, target.y, target.width, target.height);
                    try {
                        Thread.sleep(step.frameDelays[frameIndex]);
                    } catch (InterruptedException e) {
                    }
                } else {
                    // Single jump to target (no interpolation)
                    element.writeBounds(target);
                    bufferRepaint.updateBounds(target.x, target.y, target.width, target.height);
                    element.view.resetState();
                    element.relayout();
                    // One pixel of margin around the old bounds is repainted to clear edge remnants.
                    element.view.getParent().repaint(0L,
                            current.x - 1, current.y - 1, current.width + 2, current.height + 2);
                    try {
                        Thread.sleep(step.frameDelays[frameIndex]);
                    } catch (InterruptedException e) {
                    }
                }

                frameIndex++;
            }
        } finally {
            // Stops the repaint thread and releases the claim on every path, so waiting runners on
            // this element can proceed.
            if (bufferRepaint != null) bufferRepaint.stopThread();
            element.animator = null;
        }
    }

    /**
     * Check if animation should continue.
     */
    private boolean shouldContinue() {
        // A non-negative kind entry value keeps the sequence running regardless of the stop flags.
        if (target.getEntry(ELEMENT_ID).level >= 0) {
            return true;
        }
        return !GameState.stopping && running;
    }
}

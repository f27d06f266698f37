/*
 * Renders a music-synchronised 3D scene into an offscreen P3D buffer, then shows that buffer on a
 * framed screen in the main window: a car drives along a road lined with trees, with optional
 * snowfall. Each frame, draw() advances the Moonlander timeline and copies its tracks into applet
 * fields that every inner class reads. It then calls Engine.update, Engine.paint and TV.paint in
 * that order. Engine keeps the GameObject list, updates each object with the frame delta, and
 * paints it into pg under a camera picked by the "status" track. TV draws pg, overlay text,
 * crosshair lines and a bezel onto the window, using its own camera tracks. setup() must run
 * before draw(), because pg, the Moonlander instance and the engine's objects are created there.
 */
import java.util.ArrayList;

import moonlander.library.Moonlander;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class in4k extends PApplet{
  
  int CANVAS_WIDTH = 1280;
  int CANVAS_HEIGHT = 720;
  
  /**
   * Frame time in seconds. On the first frame lastTime is 0, so dt covers all the time since the
   * sketch started.
   */
  double  dt = 0;
  double  lastTime = 0;
  Engine  engine = new Engine();
  
  /**
   * The track values below are refreshed at the start of every draw() and read by the inner
   * classes during that frame.
   */
  Moonlander  moonlander;
  double      beat;
  double      red;
  double      green;
  double      blue;
  double      flash;
  double      beatState;
  /**
   * Offscreen buffer: Engine paints the 3D scene into it and TV draws it into the main window as
   * an image.
   */
  PGraphics   pg;
  TV          tv;
  PImage      bluescreen;
  double      snow;
  

  
  /**
   * Car position copied at the start of Engine.update, before the car moves. Snowflakes spawned
   * later in the same update use it, so they centre on the car's previous position.
   */
  float carx;
  float carz;
      
  public void settings(){
    size(CANVAS_WIDTH, CANVAS_HEIGHT, P3D);
  }

  public void setup(){
    frameRate(50);
    
    pg = createGraphics(CANVAS_WIDTH, CANVAS_HEIGHT, P3D);
    // With CENTER mode, the x and y passed to pg.rect by Ground and Road are the rectangle's
    // centre, not its corner.
    pg.rectMode(CENTER);
    noStroke();
    
    this.tv = new TV();
    this.bluescreen = loadImage("bluescreen.png"); 
    
    moonlander = Moonlander.initWithSoundtrack(this, "music.wav", 122, 12);
    moonlander.start();

    // Builds the object list. It runs after pg exists, so later paints have a buffer to draw into.
    engine.init();
  }
  
  public void draw(){
    // Must come before the getValue calls so that every track read below matches the current
    // playback time.
    moonlander.update();
    
    beat = moonlander.getValue("beat");
    beatState = moonlander.getValue("beatState");
    
    red = moonlander.getValue("red");
    green = moonlander.getValue("green");
    blue = moonlander.getValue("blue");
    flash = moonlander.getValue("flash");
    snow = moonlander.getValue("snow");
    
    // Milliseconds to seconds; 20 ms gives 0.02. lastTime is stamped after engine.paint, so the
    // interval runs from the end of the previous scene paint to now.
    dt = (millis()-lastTime)/1000;
    
    engine.update(dt);

    engine.paint();
    
    lastTime = millis();
    
    // Whitens the window with alpha flash*255. For example, flash 0.5 gives alpha 127.5.
    if(flash > 0)
        background(255, (float)(flash * 255.));
      
    tv.paint();
  }
  
  
  
  
  /**
   * Sets pg's camera to the parent's position plus this object's own offset, then tilts it by -30
   * degrees about X and turns it 90 degrees about Y.
   */
  class Camera extends GameObject
  {
    GameObject parent;
    
    Camera() { super(); }
    
    public void setParent(GameObject parent)
    {
      this.parent = parent;
    }
    
    public void init()
    {
      x = width/2;
      y = height/2;
    }
    
    public void update(double delta){}
    
    public void paint(Drawer drawer)
    {
      // beginCamera/endCamera make these transforms change the camera matrix. camera() first
      // resets it to the default view.
      pg.beginCamera();
      pg.camera();
      if(parent != null){
        println(parent.x + " " + parent.y);
        pg.translate(parent.x, parent.y, parent.z);
      }
      pg.translate(x, y, z);
      pg.rotateX(-PI/6);
      pg.rotateY(PI/2f);
      pg.endCamera();
    }
  }
  
  /**
   * Builds cylinders from raw vertices on pg, centred on the current origin, with their axis along
   * z.
   */
  class Drawer
  {
    // closed polygon outline of one cylinder cap
    public void drawCylinderPart(int sides, float radius, float zpos)
    {
      // Step in degrees between vertices: 36 for 10 sides, 9 for 40 sides.
      float angle = 360 / sides;
      pg.beginShape();
      for(int i=0; i<sides; i++)
      {
        float px = cos(radians(i*angle)) * radius;
        float py = sin(radians(i*angle)) * radius;
        pg.vertex(px, py, zpos);
      }
      pg.endShape(CLOSE);
    }
    
    public void drawCylinder(int sides, float radius, float length)
    {
      float angle = 360 / sides;
      float halfLength = length / 2;
      drawCylinderPart(sides, radius, -halfLength);
      drawCylinderPart(sides, radius, halfLength);
      
      // side surface between the two caps
      pg.beginShape(TRIANGLE_STRIP);
      // Runs sides+1 times so the last vertex pair repeats the first angle and the strip closes
      // its seam. Each step emits the front vertex, then the back one.
      for(int i=0; i<sides+1; i++)
      {
        float px = cos(radians(i*angle)) * radius;
        float py = sin(radians(i*angle)) * radius;
        pg.vertex(px, py, halfLength);
        pg.vertex(px, py, -halfLength);
      }
      pg.endShape(CLOSE);
    }
  }
  
  /**
   * The order of gameObjects is both the update order and the paint order. Ground and road come
   * first, and snowflakes are appended at the end.
   */
  class Engine{
    ArrayList<GameObject>   gameObjects = new ArrayList<GameObject>();;
    Drawer                  drawer;
    GameObject              car;
    GameObject              road;
    GameObject              ground;
    
    /**
     * Seconds since the last batch of snowflakes. It keeps growing while snow is off.
     */
    double                  snowTimer;
    
    int                     rotation;
    
    Engine()
    {
      drawer  = new Drawer();
      rotation = 0;
    }
    
    public void Add(GameObject object)
    {
      gameObjects.add(object);
    }
    
    public void init()
    {
      this.ground = new Ground();
      this.Add(ground);
      
      this.road = new Road();
      this.Add(road);
      
      this.car = new Car();
      this.Add(car);
      
      // Places 80 trees at x multiples of 450 from -8550 to 8550, at z = +450 and -450. At i = 0,
      // two trees sit on each of (0, 450) and (0, -450).
      for(int i=0; i<20; i++)
      {
        this.Add(new Tree(450*i, -450, car));   
        this.Add(new Tree(-450*i, 450, car));
        this.Add(new Tree(450*i, 450, car));
        this.Add(new Tree(-450*i, -450, car));
      }
            
      // Runs after every object exists. Car and Tree init lift y by half their height.
      for(GameObject object : gameObjects)
        object.init();
    }
    
    public void update(double delta)
    {
   
      carx= car.x;
      carz= car.z;
      
      //update all objects
      for(GameObject object : gameObjects)
        object.update(delta);
      
      //add snowflakes
      if (snow > 0  && snowTimer > .03f) {
        for (int i = 1; i <= 10; i++) { 
          this.Add(new Snowflake(gameObjects));
        }
        
         snowTimer = 0;} else { snowTimer = snowTimer + delta; }
      
      pg.pushMatrix();
      // Passes the car's x as the argument. Road stores it truncated to int, which replaces the
      // value from the loop above, so the road strip shifts along with the car.
      road.update(car.x);
      pg.popMatrix();
    }
     
    public void paint()
    {
      pg.beginDraw();
      pg.noStroke();
      pg.clear();
      pg.pushMatrix();
      
      pg.background(54,191,255);
      
      // get all camera variables from Moonlander and move cam...
      int     status  =   moonlander.getIntValue("status");
      float   cameraZ   =  (float)moonlander.getValue("cameraZ");
      float   cameraX   = (float)moonlander.getValue("cameraX");
      float   cameraY   = (float)moonlander.getValue("cameraY");
      float   centerX   = (float)moonlander.getValue("centerX");
      float   centerZ     =  (float)moonlander.getValue("centerZ");
      float   centerY     =  (float)moonlander.getValue("centerY");
     
      pg.translate(width/2, height/2, 0);
      pg.translate(0,200,-400);   
      pg.rotateY((mouseX-width/2) * 0.01f);
      pg.rotateX((mouseY-height/2) * -0.01f); 
      // Status 1 or above 10 gives a fixed chase view: the eye sits at x = car.x, 200 up and 250
      // along z, looking far down +x and toward -z. Status 2 offsets both eye and target by the
      // tracks. Status 3 or 5 offsets the eye and looks at the car. Any other status views the car
      // from 900 ahead and 800 up.
      if(status == 1 || status > 10){ 
           pg.camera( car.x , -200, 250,
            car.x  + 50000, 0-0, car.z - 25000,
            0, 1, 0);          
      }else if(status == 2){
        pg.camera(car.x +cameraX, -200-cameraY,250-cameraZ,
          car.x + 50000 - centerX, 0 - centerY,-25000 + centerZ,
           0, 1, 0);
      }else if(status == 3 || status == 5){
        pg.camera(car.x +cameraX, -200-cameraY,250-cameraZ,
          car.x, car.y,car.z,
           0, 1, 0);
      }else{
        pg.camera(car.x+900, -800,0,
                car.x, car.y,car.z,
                0, 1, 0);    
      }

   pg.fill(255);
   pg.ambientLight(140f,140f,120f);
   pg.directionalLight(150f,150f,150f,0f,1f,-1f);
        
   for(GameObject object : gameObjects)
     object.paint(drawer);
        
   pg.popMatrix();

   pg.endDraw();
    }
    
  }

  /**
   * Base object with a position and no-op hooks. Engine calls init once, then update and paint
   * every frame.
   */
  class GameObject
  {
    float x, y, z;
    
    public void init(){}
    public void update(double delta){}
    public void paint(Drawer drawer){}
  }
  
  class Ground extends GameObject
  {
    int  x = 0;
    
    Ground() { super(); }
    
    public void init()
    {
      
    }
    
    public void update(double delta)
    {
    
    }
      
    public void paint(Drawer drawer)
    {
      pg.pushMatrix();
      // Rotating by 90 degrees about X lays the rect in the x-z plane at y = 0. After the scale of
      // 6, the 10000 square spans 60000 units, centred at (-6000, -6000). The colour comes from
      // the track values, truncated to int.
      pg.rotateX(PI/2f);
      pg.scale(6);
      pg.fill((int)red, (int)green, (int)blue);
      pg.rect(-1000, -1000, 10000,10000);
      pg.popMatrix();
    }
  }
  
  class Road extends Ground
  {
    int  x = 0;
    
    Road()
    {
      super();
    }
    
    /**
     * Keeps the integer part of whatever is passed. Engine calls this twice per frame, and the
     * second call, with car.x, is the one that sticks.
     */
    public void update(double delta)
    {
      x = (int)delta;
    }
    
    public void paint(Drawer drawer)
    {
      pg.pushMatrix();
      pg.rotateX(PI/2f);
      pg.fill(186,185,179);
      // x slides the 100000-long strip with the car. After the rotation, local z = 2 becomes world
      // y = -2, which lifts the road just above the ground plane.
      pg.translate(x,0,2);
      pg.rect(-7000,-300, 100000, 600);
      pg.popMatrix();
    }
  }
  
  class Car extends GameObject
  {
    float h = 50;
    float vx = 0;
    
    public Car() { super(); }
    public Car(float x, float z)
    {
      super();
      this.x = x;
      this.z = z;
    }
    
    public void init()
    {
      y += -h/2;
    }
    
    public void update(double delta)
    {
      // The "speed" track is used directly as the car's x position, not as a velocity.
      x = (float)moonlander.getValue("speed");
    }
    
    public void drawWheel(Drawer drawer, float xpos, float zpos)
    {
      pg.pushMatrix();
      {
        pg.translate(xpos, -50, zpos);
        // Wheel spin is 1 radian per elapsed second, independent of the car's motion.
        pg.rotateZ(millis()/1000f);
        pg.fill(5,7,15);
        drawer.drawCylinder(10,100.0f,50);
      }
      pg.popMatrix();
    }
    
    public void paint(Drawer drawer)
    {
        pg.pushMatrix();
        
        pg.translate(x, y, z);       
        pg.fill(200,0,0);
       
        pg.pushMatrix(); 
          // The body rises and falls by 50*beat while beatState > 1.
          pg.translate(0, -150 + (beatState > 1 ? 50 * (float)beat : 0),0); 
          pg.box(400, 200, 240); 
          
           pg.pushMatrix();          
            // Text at z = 121 sits just outside the body's half depth of 120. After rotateY(PI),
            // the second text lands on the opposite face.
            pg.textSize(100);
            pg.fill(0,0,0);
            pg.text("Badass", -170, 50, 121);
            pg.rotateY(PI); 
            pg.textSize(40);
            pg.text("Reserved for Sponsors", -190, 0, 121);
          pg.popMatrix();
           
          pg.fill(200,0,0);          
            // Translations accumulate from here: this block is at x = 250, and the later one is at
            // 250 - 500 = -250.
            pg.translate(250, 40, 0);  
            pg.box(100, 150, 240);  
            
            pg.pushMatrix();
              pg.fill(247,219,7);
              pg.translate(55,-80,-30);
              pg.rotateY(PI / 2f);
              // The ellipse heights shrink by 30*beat while beatState > 1. For example, beat 1
              // gives a height of 20.
              pg.ellipse(50, 50, 50, 50 + (beatState > 1 ? -30*(float)beat : 0));
              pg.translate(-150,0,0); 
              pg.ellipse(50, 50, 50, 50 + (beatState > 1 ? -30*(float)beat : 0));
            pg.popMatrix();
                       
          pg.fill(200,0,0);
          pg.translate(-500, 0,0);
          pg.box(100,150,240);
          
          pg.translate(250, -185, 0);
            pg.pushMatrix();
              pg.translate(-230,0,0);
              pg.rotateZ(-1 * PI/4);  
              pg.box(30, 120, 240);           
            pg.popMatrix();
        
          pg.fill(0,0,0);
          pg.pushMatrix(); 
            // The sphere and the two cylinders slide along x by 50*beat whenever beatState > 0.
            if ( beatState > 0){
                 pg.translate(50 * (float)beat ,0,0);  
            };
            pg.sphere(50); 
          
            pg.translate(-10, -50, -40); 
            pg.rotateY(PI/2f);
            drawer.drawCylinder(40, 40f, 40);
            
            pg.translate(-80,0,0);  
            drawer.drawCylinder(40, 40f, 40);  
          pg.popMatrix();
          
        // Translucent white (alpha 50), tilted 0.4 rad. The following pop closes the body stack,
        // so the wheels use the car origin without the bounce.
        pg.fill(255f,255f,255f, 50f);              
        pg.translate(130, 10, 0);
        pg.rotateZ(.4f);        
        pg.box(100, 20, 240);           
        pg.popMatrix();
                         
        //draw the four wheels...
        drawWheel(drawer, 200, 120);
        drawWheel(drawer, -200, 120);
        drawWheel(drawer, 200, -120);
        drawWheel(drawer, -200, -120); 
        
        pg.popMatrix();
    }
  }
  
  
  class Tree extends GameObject
  {
    float   sphereRadius = 100;
    float   h = 300f;
    int     r = 0;
    int     g = 0;
    int     b = 0;
    double  lastBeat;
    GameObject car;

    public Tree(float x, float z, GameObject car)
    {
      super();
      this.x = x;
      this.z = z;
      this.car = car;
    }    
    
    public void init()
    {
      y += -h/2;
    }
    
    public void update(double delta)
    {
      // The 100 set at construction is replaced on the first update. It is 200 plus 60*beat,
      // truncated, while beatState > 2; for example, beat 0.5 gives 230.
      sphereRadius =  200 + (int)(beatState > 2 ? 60 * (float)beat : 0);
      // Recycles trees: once the car is more than 10000 past a tree, the tree jumps to 10000
      // ahead. For example, car.x 12000 and x 1500 move the tree to 22000.
      if(car.x - x > 10000)
        x = car.x + 10000;
    }
    
    public void paint(Drawer drawer)
    {
      float cameraX     =  (float)moonlander.getValue("cameraX");
      int   status      =  moonlander.getIntValue("status");
      pg.pushMatrix();
      
      if(status == 1){
        // In status 1 the trunk shifts vertically by (h - 2)*cameraX, which is 298*cameraX.
        pg.translate(x, y + (h*cameraX) - 2*cameraX, z);
      }else{
        pg.translate(x, y, z);
      }
      
      pg.fill(176, 80, 1);
      pg.box(40, h, 40);
      if(status == 1){
         // Adds h*cameraX again, so in status 1 the crown moves by that much relative to the
         // trunk.
         pg.translate(0, -h + sphereRadius/1.8f + (h*cameraX),0);
      }else{
        pg.translate(0, -h + sphereRadius/1.8f,0);
      }      
      
      if ( beatState > 2.5){
                 
         // A new random colour is picked only when beat rose by more than 0.7 since the last
         // paint. lastBeat updates every frame in this mode.
         if ((beat - lastBeat) > .7f  ){
           r = (int)random(256);
           g = (int)random(256);
           b = (int)random(256);
         }
         lastBeat = beat;
      }else{
        // lastBeat is not updated in this branch, so the first beat-mode frame compares against
        // the value left from the last beat-mode paint.
        r = (int)red;
        g = (int)green;
        b = (int)blue;
      }
      
      pg.fill(r, g, b);
      pg.sphere(sphereRadius);
      
      pg.popMatrix();
    }
    
  }
  
 
  
  class Snowflake extends GameObject  
  { 

    ArrayList<GameObject> gameObjects;
    public int snow_color   = color (200);
    public boolean draw_snow    = true;
    public float snow_v         = 1000;
    /**
     * Chosen once per flake at construction. It is used only after snow exceeds 10.
     */
    int snow_random_color = color (random(256), random(256), random(256));

   public Snowflake( ArrayList<GameObject> gameObjects){
    super();
      // Spawns in a 3000 x 3000 area around the x-z point that the matching status camera in
      // Engine.paint uses as its eye. Otherwise it centres near carx + 900, z = 0. Flakes start at
      // y = -1000, above the scene.
      int status      =  moonlander.getIntValue("status");
      float cameraZ   =  (float)moonlander.getValue("cameraZ");
      float cameraX   = (float)moonlander.getValue("cameraX");
      
      if(status == 1){
        x = random(3000) - 1500 + carx;
        z = random(3000) - 1500 + 250;        
      }else if(status == 2){
          x = random(3000) - 1500 + carx + cameraX;
          z = random(3000) - 1500 + 250 - cameraZ;
      }else if(status == 3 || status == 5){
          x = random(3000) - 1500 + carx + cameraX;
          z = random(3000) - 1500 + 250 - cameraZ;
      }else{
        x = random(3000) - 1500 + carx + 900;
        z = random(3000) - 1500;
      }
      y = -1000;
          
      this.gameObjects = gameObjects;
   }
  
  public void init(){}
  
  public void update(double delta)
  {
    // Once set, the random colour stays even if snow drops back.
    if (snow > 10) { snow_color = snow_random_color; }   
    if ( draw_snow )
    {
      
      // Falls at 1000 units per second. From -1000 it passes y = 5 after about 1.005 s, which is
      // about 51 frames at 50 fps.
      y = (float) (y + (snow_v * delta));    
      
      if ( y > 5 ) {draw_snow = false;}  
    }
  }
      
  public void paint(Drawer drawer)
  { 

    if (draw_snow) {
    pg.pushMatrix(); 
      // Turning lights off draws the flake as flat colour with no shading.
      pg.noLights();       
      pg.translate(x, y, z);
      pg.fill(snow_color);
      pg.sphere(9);
    pg.popMatrix();
    pg.lights();
    }
    }
  }
   
  


  /**
   * Draws directly into the main window: the scene image, overlays, a bezel and labels.
   */
  class TV
  {
   
    // the depth from the camera to screen
    int CANVAS_DEPTH = 500;
    int rotation = 1;
    float ASPECT_RATIO; 
    int tvStatus;
    int status;
    
    TV(){
      this.ASPECT_RATIO = (float)CANVAS_WIDTH / CANVAS_HEIGHT;
    }
    

    public void paint(){
  
      tvStatus = moonlander.getIntValue("tvstatus");
      status = moonlander.getIntValue("status");
      
      float camera    =  (float)moonlander.getValue("tvcamera");
      float cameraX   = (float)moonlander.getValue("tvcameraX");  
      float centerX   = (float)moonlander.getValue("tvcenterX");
      
      // When tvstatus > 0, it uses the default eye distance (height/2)/tan(PI/6) minus tvcamera.
      // tvcameraX and tvcenterX shift the eye and the target sideways. Otherwise the window camera
      // is left unchanged.
      if(tvStatus > 0){
        camera(   (CANVAS_WIDTH / 2.0f - cameraX), CANVAS_HEIGHT / 2.0f, ( CANVAS_HEIGHT / 2.0f) / tan(PI / 6.0f) - camera,
                (CANVAS_WIDTH / 2.0f - centerX), CANVAS_HEIGHT / 2.0f, 0,
                 0, 1, 0);   
      } 
           
      this.resolution();        
    }
    
    public void resolution(){
     
      // Crosshair centre (960, 540) at three quarters of the canvas. With tvtimes 1 the lines span
      // 0..1280 and 0..720; with 0 they collapse to that point.
      float midX = CANVAS_WIDTH - ( .25f * CANVAS_WIDTH);
      float midY = CANVAS_HEIGHT - (.25f * CANVAS_HEIGHT);    
      float tvTimes   =  (float)moonlander.getValue("tvtimes");
           
      float startLeftX = midX - (tvTimes * midX);

      float endRightX = midX + (tvTimes * ( .25f * CANVAS_WIDTH));
      float startTopY = midY - (tvTimes * midY); 
      float endBottomY = midY + (tvTimes * ( .25f * CANVAS_HEIGHT));
      
      int tvColor   =  moonlander.getIntValue("tvcolor");
      
      // draw on screen
      background(255,255,255,0);    
    
      // Backdrop rect at z = -3, behind the image, filled with whatever fill is current.
      pushMatrix();
        translate(0, 0, -3);
        rect(0,0,CANVAS_WIDTH,CANVAS_HEIGHT); 
      popMatrix();
    
      // From here on, drawing is relative to the window centre.
      translate(CANVAS_WIDTH / 2, CANVAS_HEIGHT / 2, 0);
        
      pushMatrix();
      
      // Offsets by half the buffer size so pg is centred, one unit behind the overlays.
      translate(-pg.width / 2, -pg.height / 2, -1);
      
      // Above beatState 3 only the bluescreen image is shown. The pop after this if/else then
      // closes the push made before it, while in the else branch it closes the second push.
      if(beatState > 3){
        image(bluescreen,0,0); 
      }else{      
            
        image(pg,0,0); 
        popMatrix();
        
        pushMatrix();
        fill(255);
        
        // Shifts back to top-left so the overlay coordinates below are window pixels.
        translate(-pg.width / 2, -pg.height / 2, 0);
        if ( status == 5){ 
            fill(255);
            textSize(100);  
            text("This is 4K", (CANVAS_WIDTH / 2) - 600, (CANVAS_HEIGHT / 2 + 300) ,  0);             
        } else if (status == 12 ) {
          fill(255);
            textSize(100);  
            text("In4K presents", (CANVAS_WIDTH / 2) - 350, (CANVAS_HEIGHT / 2 + 50) ,  0);
        }  else if (status == 13 ) {
          fill(255);
            textSize(100);  
            text("Long Ass Intro", (CANVAS_WIDTH / 2) - 350, (CANVAS_HEIGHT / 2 + 50) ,  0);
        }
        stroke(255f, 255f, 255f, 255);
        line(startLeftX,  midY, endRightX , midY);
        line(midX,  startTopY, midX , endBottomY);
          
        // tvcolor fades the edge ticks and resolution labels; 255 makes them invisible.
        stroke(255f, 255f, 255f, 255 - tvColor);
        // Small arrowheads at the window edges where the crosshair lines end.
        line(midX,                   0,  midX + 10,  10);
        line(midX-10,                10,  midX     ,     0);  
        line(midX,                   CANVAS_HEIGHT - 1,  midX + 10,  CANVAS_HEIGHT - 11);
        line(midX-10,                CANVAS_HEIGHT - 11,  midX ,     CANVAS_HEIGHT - 1);
        line(0,                      midY,  10 ,     midY + 10);
        line(10,                     midY - 10, 0,  midY);
        line(CANVAS_WIDTH - 1,       midY,  CANVAS_WIDTH - 11 ,     midY + 10);
        line(CANVAS_WIDTH - 11,      midY - 10, CANVAS_WIDTH - 1,  midY);
        
        textSize(32);
        
        fill(255f, 255f, 255f, 255 - tvColor);
        text("4096" ,7,            midY - 10);
        fill(255f, 255f, 255f, 255 - tvColor);
        text("2160 " ,midX + 5,   32);
        fill(255f, 255f, 255f, 255 - tvColor);
        noStroke();
        
            if(flash > 0){
              fill(255, 255, 255f, (int)(flash * 255.));
              rect(0,0,CANVAS_WIDTH,CANVAS_HEIGHT); 
            }
      }
        
        popMatrix();
      
        // Four boxes, 10 thick and 20 deep, frame the image in tvcolor grey. The two tilted boxes
        // that follow sit under the bottom corners.
        fill(tvColor);
        pushMatrix();
            translate(0, CANVAS_HEIGHT/ 2 + 5, 0);
            box(CANVAS_WIDTH + 20, 10, 20);
        popMatrix();
        pushMatrix();
            translate(0, -CANVAS_HEIGHT / 2 - 5, 0);
            box(CANVAS_WIDTH + 20, 10, 20);
        popMatrix();
        pushMatrix();
            translate(CANVAS_WIDTH / 2 + 5, 0, 0);
            box(10, CANVAS_HEIGHT, 20);
        popMatrix();
        pushMatrix();
            translate(-CANVAS_WIDTH / 2 - 5, 0, 0);
            box(10, CANVAS_HEIGHT, 20);
        popMatrix();
        pushMatrix();
            translate(CANVAS_WIDTH / 2, (CANVAS_HEIGHT / 2 + 24), -10);
            rotateZ(.4f);  
            box(20, 10, 50);
            rotateZ(-.4f);
            
            translate(-CANVAS_WIDTH,0,0);
            rotateZ(.4f);  
            box(10, 10, 50);
        popMatrix();
        
        
        textSize(120);          
        
        // tvstatus acts as the alpha of the label text. rotateY accumulates, so the last two
        // labels are turned by -0.6 rad in total.
        fill(0, 0, 0f, tvStatus);
        rotateY(-.4f);
        text("Sony" , 900, 0 );  
        
        rotateY(-.2f);   
        fill(248, 0.0f, 40.0f, tvStatus);
        text("4K" , 900 , 120);
        fill(0, 0.0f, 0.0f, tvStatus);
        text("Bravia" , 1100, 120); 

    }

    
    
  }

  /**
   * Launches the sketch by class name, appending any command-line arguments.
   */
  public static void main(String[] args) {
    String[] appletArgs = {"in4k" };
    if (args != null) {
      PApplet.main(concat(appletArgs, args));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
